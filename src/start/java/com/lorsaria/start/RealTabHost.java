/*
 * Both shadows declare no methods, so every TabHost and TabSpec call reaches the framework's own
 * code. Spec covers TabHost.TabSpec, and RealTabHost keeps the usual view-group shadow as its
 * base.
 */
package com.lorsaria.start;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow puts the tab indicators on the TabHost rather than in its
 * TabWidget; these empty shadows take its place and its TabSpec's (robolectric.properties), so
 * TabHost runs as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
	@Implements(TabHost.TabSpec.class)
	public static class Spec
	{
	}
}
