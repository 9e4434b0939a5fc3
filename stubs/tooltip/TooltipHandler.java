// Stand-in for appcompat's tooltip handler, a library internal that no outside code may reach:
// below API 26 a view's tooltip is shown by this handler on long click or hover, here as a toast.
package tooltip;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public final class TooltipHandler implements View.OnLongClickListener, View.OnHoverListener {
    /** The handler waiting to show. */
    public static TooltipHandler pendingHandler;
    /** The handler shown now. */
    public static TooltipHandler activeHandler;
    public final View anchor;
    private final CharSequence text;
    private Toast toast;

    public TooltipHandler(CharSequence text, View anchor) {
        this.anchor = anchor;
        this.text = text;
        anchor.setLongClickable(true);
        anchor.setOnLongClickListener(this);
        anchor.setOnHoverListener(this);
    }

    public static void setPendingHandler(TooltipHandler handler) {
        // Only stores it; appcompat also cancels the old handler's delayed show and schedules the
        // new one's.
        pendingHandler = handler;
    }

    /** Hides this tooltip if it is shown. */
    public void hide() {
        if (activeHandler == this) {
            activeHandler = null;
            toast.cancel();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (activeHandler != null) {
            activeHandler.hide();
        }
        setPendingHandler(null);
        activeHandler = this;
        toast = Toast.makeText(anchor.getContext(), text, Toast.LENGTH_SHORT);
        toast.show();
        return true;
    }

    @Override
    public boolean onHover(View view, MotionEvent event) {
        // Shows at once on hover enter; appcompat shows after a hover-move delay.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            onLongClick(view);
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            hide();
        }
        return false;
    }
}
