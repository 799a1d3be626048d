/*
 * Barcode capture screen with no behavior beyond the CaptureActivity it extends.
 */
package com.soltefen.barry.ui

import com.journeyapps.barcodescanner.CaptureActivity

class CaptureActivityAnyOrientation : CaptureActivity()
