// Stand-in for appcompat's tooltip handler, a library internal that no outside code may reach:
// below API 26 a view's tooltip is shown by this handler on long click or hover, here as a toast.
package j;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public final class q0_2 implements View.OnLongClickListener, View.OnHoverListener {
    /** The handler waiting to show. */
    public static q0_2 j;
    /** The handler shown now. */
    public static q0_2 k;
    /** The anchor view. */
    public final View a;
    private final CharSequence text;
    private Toast toast;

    public q0_2(CharSequence text, View anchor) {
        this.a = anchor;
        this.text = text;
        anchor.setLongClickable(true);
        anchor.setOnLongClickListener(this);
        anchor.setOnHoverListener(this);
    }

    /** Makes handler the pending one. */
    public static void b(q0_2 handler) {
        j = handler;
    }

    /** Hides this tooltip if it is shown. */
    public void a() {
        if (k == this) {
            k = null;
            toast.cancel();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (k != null) {
            k.a();
        }
        b(null);
        k = this;
        toast = Toast.makeText(a.getContext(), text, Toast.LENGTH_SHORT);
        toast.show();
        return true;
    }

    @Override
    public boolean onHover(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            onLongClick(view);
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            a();
        }
        return false;
    }
}
