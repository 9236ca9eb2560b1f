/*
 * Scanner screen that inherits all of its behaviour from CaptureActivity unchanged.
 */
package com.bravanex.irukey.lghausys;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ZxingCapture extends CaptureActivity {
}
