/*
 * Shows one backstage prize picture, chosen at random each time the view is created.
 */
package it.fenronor.lanottedellataranta.fragment.tab.sub;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.fenronor.lanottedellataranta.R;

import java.util.Random;

public class SubTabPremi extends Fragment {

    ImageView imageBackStage;

    /**
     * Nine drawable ids. onCreateView picks one by random index, so each view creation may show a
     * different picture.
     */
    int [] imageVector = new int[]{R.drawable.img_backstage_prize_1,R.drawable.img_backstage_prize_2,R.drawable.img_backstage_prize_3,R.drawable.img_backstage_prize_4,
            R.drawable.img_backstage_prize_5,R.drawable.img_backstage_prize_6,R.drawable.img_backstage_prize_7,R.drawable.img_backstage_prize_9,R.drawable.img_backstage_prize_10};
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sub_tab_premi, container, false);
        imageBackStage= v.findViewById(R.id.imageBackstage);
        Random random = new Random();
        // The bound of nextInt is exclusive, so index runs from 0 to length-1, which is 0 to 8 for
        // nine drawables. Adding or removing a drawable needs no other change.
        int index = random.nextInt(imageVector.length);
        imageBackStage.setImageResource(imageVector[index]);
        return v;
    }


}
