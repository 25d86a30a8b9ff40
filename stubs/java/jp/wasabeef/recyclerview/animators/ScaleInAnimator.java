// Stand-in for wasabeef's recyclerview-animators ScaleInAnimator: the served versions are for AndroidX.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class ScaleInAnimator extends DefaultItemAnimator {
}
