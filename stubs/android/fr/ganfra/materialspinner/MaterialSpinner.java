/*
 * Stand-in for the MaterialSpinner library (not served by the registry): a spinner that can show
 * an error message under its selection.
 */
package fr.ganfra.materialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

public class MaterialSpinner extends AppCompatSpinner {

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setError(CharSequence error) {
        View selected = getSelectedView();
        if (selected instanceof TextView) {
            ((TextView) selected).setError(error);
        }
    }
}
