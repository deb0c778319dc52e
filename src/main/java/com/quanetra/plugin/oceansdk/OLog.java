package com.quanetra.plugin.oceansdk;

import com.quanetra.plugin.nativeutils.NLog;

/**
 * The plugin's log: NLog under the SDK layer's name, same tag and threshold.
 */
public class OLog extends NLog {
}
