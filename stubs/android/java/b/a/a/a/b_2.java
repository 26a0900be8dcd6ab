// Stand-in for an outside RecyclerView item-animator library (not served by any registry),
// under the name its caller uses; it hands on to androidx's own DefaultItemAnimator.
package b.a.a.a;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class b_2 extends DefaultItemAnimator {
}
