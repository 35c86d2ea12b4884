package in.melradex.djbuva.view.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A bar that runs indeterminate until the first progress arrives, then shows that progress.
 */
public class ProgressBarIndeterminateDeterminate extends ProgressBarDeterminate {

    public ProgressBarIndeterminateDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    @Override
    public synchronized void setProgress(int progress) {
        setIndeterminate(false);
        super.setProgress(progress);
    }
}
