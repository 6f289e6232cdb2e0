/*
 * When the finger lifts, finds the URLSpan under the touch point, passes its parsed URI to the
 * registered listener and consumes the event. Other touches, and lifts that miss every link, go to
 * the normal link movement.
 */
package net.talveren.asdk.billing;

import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/** Link movement that hands a touched link's URI to a listener instead of opening it. */
class ListenableLinkMovementMethod extends LinkMovementMethod {

  interface OnUrlClickListener {
    void onUrlClick(TextView view, Uri uri);
  }

  private OnUrlClickListener mListener;

  void setOnUrlClickListener(OnUrlClickListener listener) {
    mListener = listener;
  }

  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      Layout layout = widget.getLayout();
      // Touch coordinates are relative to the view. Subtracting the padding and adding the scroll
      // turns them into layout coordinates, which give the line and then the character offset.
      int line = layout.getLineForVertical((int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY());
      int offset = layout.getOffsetForHorizontal(line,
          event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX());
      URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
      // When spans overlap, only the first one is reported.
      if (links.length > 0) {
        mListener.onUrlClick(widget, Uri.parse(links[0].getURL()));
        return true;
      }
    }
    return super.onTouchEvent(widget, buffer, event);
  }
}
