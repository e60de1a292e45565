/*
 * Supplies the pages of a four-page intro pager. The first three pages show an image, title and
 * text taken from the arrays at the same index, and the fourth replaces the slide with register
 * and login choices. instantiateItem inflates one page layout per position and adds it to the
 * container, and destroyItem removes it. The inflated root view is the key object, which
 * isViewFromObject compares by identity.
 */
package com.synovio;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewPagerAdapter extends PagerAdapter {

    Context context;

    LayoutInflater inflater;
    /**
     * Resource ids indexed by page position. Only indices 0 to 2 are read, so each array needs at
     * least three entries.
     */
    int[] slideImages;
    int[] slideTitles;
    int[] slideTexts;


    public ViewPagerAdapter(Context context, int[] slideImages, int[] slideTitles, int[] slideTexts) {
        this.context = context;
        this.slideImages = slideImages;
        this.slideTitles =slideTitles;
        this.slideTexts = slideTexts;
    }


    @Override
    public int getCount() {
        // Fixed at four whatever the array lengths: three slides plus the login page.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is the view returned by instantiateItem, so this is an identity check; the
        // cast requires the page's root view to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Declare Variables
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.slide_layout, container,
                false);


        // Locate the views in slide_layout
        ImageView slideImage = itemView.findViewById(R.id.search);
        TextView tv = itemView.findViewById(R.id.tv);
        TextView tv1 = itemView.findViewById(R.id.tv1);

        // The last page shows the register / login options instead of a slide
        if (position == 3) {
            RelativeLayout slide_rel = itemView.findViewById(R.id.slide_rel);
            RelativeLayout login_relative = itemView.findViewById(R.id.login_relative);

            // Hides the slide content and shows the login block, both part of the same inflated
            // layout.
            slide_rel.setVisibility(View.GONE);
            login_relative.setVisibility(View.VISIBLE);

            TextView welcomeText = itemView.findViewById(R.id.textView);

            String app_name = context.getResources().getString(R.string.app_name);
            welcomeText.setText("Welcome to " + app_name + "\nPlease select your option");


            TextView registerText = itemView.findViewById(R.id.track);
            TextView loginText = itemView.findViewById(R.id.invite);

            // Both handlers finish the host after starting the next screen, so the adapter's
            // context must be a FrontPage; any other Context would fail the cast.
            registerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, Registration.class);
                    context.startActivity(i);
                    ((FrontPage) context).finish();
                }
            });

            loginText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, Login_Page.class);
                    i.putExtra("back_to","main");
                    context.startActivity(i);
                    ((FrontPage) context).finish();
                }
            });


        } else {

            slideImage.setImageResource(slideImages[position]);
            // Capture position and set to the TextViews
            tv.setText(slideTitles[position]);
            tv1.setText(slideTexts[position]);
        }


        // Add the item view to the ViewPager
        container.addView(itemView);





        return itemView;
    }

    /**
     * Removes the page view that instantiateItem returned, using the same RelativeLayout cast.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the item view from the ViewPager
        container.removeView((RelativeLayout) object);

    }

}
