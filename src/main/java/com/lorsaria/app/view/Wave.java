/*
 * One ring of the water-wave view. reset starts the ring at radius 0 with the view's current wave
 * width and color, and the constructor calls reset so every new wave starts from that state.
 */
package com.lorsaria.app.view;

class Wave {
    public float radius;
    public float width;
    public int color;
final WaterWaveView view;

    public Wave(WaterWaveView wave) {
        view = wave;
        reset();
    }

    public void reset() {
        this.radius = 0;
        this.width = view.waveWidth;
        this.color = view.waveColor;
    }

    @Override
    public String toString() {
        return "Wave [radius=" + radius + ", width=" + width + ", color=" + color + "]";
    }
}
