/*
 * A LinearLayout that clips one child to the circle held in its RevealState while a reveal runs.
 * The state is built with this layout as its owner, so each change of radius makes the layout
 * redraw.
 */
package allaren;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children CircularReveal can reveal.
 */
public class RevealLinearLayout extends LinearLayout implements RevealLayout {
    private final RevealState revealState = new RevealState(this);

    public RevealLinearLayout(Context context) {
        super(context);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RevealState getRevealState() {
        return revealState;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The save made by clip must be undone once the child is drawn, or the circle would also
        // cut every child drawn after it. clip returns false for all other children and whenever
        // no reveal runs.
        boolean clipped = revealState.clip(canvas, child);
        boolean drawn = super.drawChild(canvas, child, drawingTime);
        if (clipped) {
            canvas.restore();
        }
        return drawn;
    }
}
