/*
 * Lists the reader connection kinds; ChooseBluActivity starts with BLUETOOTH.
 */
package com.lorsaria.app.activity.ChoiceActivity;

enum POS_TYPE {
    /**
     * 蓝牙（默认）
     */
    BLUETOOTH,
    /**
     * 音频
     */
    AUDIO,
    /**
     * 串口
     */
    UART,
    /**
     * USB
     */
    USB,
}
