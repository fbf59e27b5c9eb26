/*
 * Defines the parent side of a circular reveal. A request names a child, a center relative to that
 * child, and a start and an end radius. RevealState keeps the request, the current radius and a
 * running flag. An animation drives REVEAL_RADIUS, which stores the radius and invalidates the
 * owner; the layout's drawChild then calls clip, which cuts only the target to the circle and only
 * while running. The listener classes turn running on and off around the animation and may give
 * the target a layer for that time. addRequest must come before the start, since it resets the
 * radius.
 */
package allaren;

import android.graphics.Canvas;
import android.graphics.Path;
import android.util.Property;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A parent that can reveal one of its children in a growing circle: RevealFrameLayout or
 * RevealLinearLayout. Both keep their reveal in a RevealState.
 */
public interface RevealLayout {

    /** The radius of the circle that the layout clips its revealed child to. */
    Property<RevealLayout, Float> REVEAL_RADIUS = new Property<RevealLayout, Float>(Float.class, "revealRadius") {
        @Override
        public Float get(RevealLayout layout) {
            // Reads the stored radius without causing a redraw.
            return layout.getRevealState().radius;
        }

        @Override
        public void set(RevealLayout layout, Float radius) {
            // Goes through setRadius so that every animation frame redraws the owner.
            layout.getRevealState().setRadius(radius);
        }
    };

    RevealState getRevealState();

    default void addRequest(RevealRequest request) {
        // Replaces any earlier request, so only one child can be revealed at a time.
        getRevealState().addRequest(request);
    }

    class RevealRequest {
        final int centerX;
        final int centerY;
        final float startRadius;
        final float endRadius;
        /**
         * Held weakly, so a request does not keep a removed view alive; getTarget then gives null
         * and nothing is clipped.
         */
        final WeakReference<View> target;

        public RevealRequest(int centerX, int centerY, float startRadius, float endRadius, WeakReference<View> target) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
            this.target = target;
        }
    }

    /**
     * The part that both layouts share: the current request, its radius, and whether the reveal runs.
     */
    class RevealState {
        private final View owner;
        /**
         * One Path is reused for every clip and reset before each use, so no path is allocated per
         * frame.
         */
        private final Path path = new Path();
        RevealRequest request;
        float radius;
        boolean running;

        RevealState(View owner) {
            this.owner = owner;
        }

        void addRequest(RevealRequest request) {
            this.request = request;
            // The radius starts at startRadius, so a redraw before the first frame already shows
            // the starting circle.
            this.radius = request.startRadius;
        }

        View getTarget() {
            // Null when no request was added or when the view has been collected.
            return request == null ? null : request.target.get();
        }

        void setRadius(float radius) {
            this.radius = radius;
            // The invalidate makes the owner draw again, and its drawChild then clips with the new
            // radius.
            owner.invalidate();
        }

        void setRunning(boolean running) {
            this.running = running;
            owner.invalidate();
        }

        /**
         * Clips the canvas to the reveal circle when child is the one being revealed. Returns
         * whether it saved the canvas, which the caller then restores after drawing the child.
         */
        boolean clip(Canvas canvas, View child) {
            // Outside a run, or for any other child, drawing is left alone. running alone gates
            // the clip, so a request that was added but not started clips nothing.
            if (!running || child != getTarget()) {
                return false;
            }
            path.reset();
            // The center is relative to the child, so it is shifted by the child's left and top
            // into the parent's coordinates. For example, a child at (50, 0) with center (10, 20)
            // gives a circle around (60, 20).
            path.addCircle(child.getLeft() + request.centerX, child.getTop() + request.centerY, radius, Path.Direction.CW);
            // Saved so that the caller's restore removes only this clip.
            canvas.save();
            canvas.clipPath(path);
            return true;
        }
    }

    /**
     * Runs the reveal with no layer (below 14); the subclasses draw the target through a layer.
     */
    class LegacyRevealListener implements PreLollipopAnimation.AnimationListener {
        private final RevealLayout layout;
        private final int layerType;
        /**
         * The target's layer type before onStart, put back in onEnd.
         */
        private int previousLayerType;

        LegacyRevealListener(RevealLayout layout) {
            this(layout, View.LAYER_TYPE_NONE);
        }

        LegacyRevealListener(RevealLayout layout, int layerType) {
            this.layout = layout;
            this.layerType = layerType;
        }

        @Override
        public void onStart(PreLollipopAnimation animation) {
            View target = layout.getRevealState().getTarget();
            // With LAYER_TYPE_NONE the target's layer is left as it is.
            if (target != null && layerType != View.LAYER_TYPE_NONE) {
                previousLayerType = target.getLayerType();
                target.setLayerType(layerType, null);
            }
            // setRunning also invalidates the layout, so the clipped frame is drawn at once.
            layout.getRevealState().setRunning(true);
        }

        @Override
        public void onEnd(PreLollipopAnimation animation) {
            View target = layout.getRevealState().getTarget();
            if (target != null && layerType != View.LAYER_TYPE_NONE) {
                target.setLayerType(previousLayerType, null);
            }
            layout.getRevealState().setRunning(false);
        }

        @Override
        public void onCancel(PreLollipopAnimation animation) {
            // A cancel restores the layer and stops the clip just as an end does. An animator that
            // is cancelled also ends, so onEnd runs twice, and the second run only repeats the
            // same restore.
            onEnd(animation);
        }
    }

    /** 14 to 17: a software layer, since clipping to a path is not hardware-accelerated there. */
    class Api14RevealListener extends LegacyRevealListener {
        Api14RevealListener(RevealLayout layout) {
            super(layout, View.LAYER_TYPE_SOFTWARE);
        }
    }

    /** 18 and up: a hardware layer. */
    class Api18RevealListener extends LegacyRevealListener {
        Api18RevealListener(RevealLayout layout) {
            super(layout, View.LAYER_TYPE_HARDWARE);
        }
    }
}
