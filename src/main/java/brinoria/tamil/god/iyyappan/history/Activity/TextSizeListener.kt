/*
 * The seek bar listener for the settings dialog. Each change is shown in the count view and
 * written to textsizewebview at once, and releasing the thumb closes the dialog.
 */
package brinoria.tamil.god.iyyappan.history.Activity

import android.app.Dialog
import android.widget.SeekBar
import android.widget.TextView

class TextSizeListener(
    private val textView: TextView,
    private val activity: MainActivity,
    private val dialog: Dialog
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // The offset of 14 matches showSettingsDialog, so progress 6 stores 20.
        val value = progress + 14
        textView.text = value.toString()
        MainActivity.prefsHelper.putInt(activity, "textsizewebview", value)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        dialog.dismiss()
    }
}
