package colorpicker.widget;

/**
 * Receives the value of a slider.
 */
public interface ValueListener {
    /**
     * v is the slider's new value; implementers choose where to forward it.
     */
    void onValueChanged(float v);
}
