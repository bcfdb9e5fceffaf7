/*
 * Listens for the end of a show or hide animation: it clears the owner's j field, then reports
 * ShowTransitionFinished or HideTransitionFinished through c_2.a, passing the name of the owner's
 * r and the string given at construction.
 */
package com.dralanix.uniwebview.internal.obfuscated;

import android.view.animation.Animation;

public final class P implements Animation.AnimationListener {
    public final Q a;
    public final boolean b;
    public final String c;

    public P(Q q, boolean showing, String str) {
        this.a = q;
        this.b = showing;
        this.c = str;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Cleared first, so it runs on both the show path and the hide path.
        this.a.j = null;
        if (this.b) {
            Q owner = this.a;
            String name = owner.r.getName();
            n2 event = n2.ShowTransitionFinished;
            String str = this.c;
            owner.c_2.a(name, event, str);
            return;
        }
        // 4 is View.INVISIBLE, so the view keeps its layout space but is not drawn. Only the hide
        // path does this, and it happens before the event is reported.
        this.a.e_2.setVisibility(4);
        Q owner2 = this.a;
        String name2 = owner2.r.getName();
        n2 event2 = n2.HideTransitionFinished;
        String str2 = this.c;
        owner2.c_2.a(name2, event2, str2);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
