/*
 * Shows a four-slide intro pager with dot indicators, a next arrow and a skip control. onCreate
 * first checks the stored credentials and opens Login_Page when both are saved, then builds the
 * pager. If a stored flag asks to return here, it consumes that flag and triggers the skip view. A
 * page-change listener keeps the four dots and the navigation controls in step with the current
 * page.
 */
package com.synovio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FrontPage extends AppCompatActivity{
    ImageButton move;
    TextView skip;
    ImageView im1,im2,im3,im4,arrow;
    ViewPager viewPager;
    String back_to_main = "";
    String user_mobile = "",user_password = "";
    PagerAdapter adapter;
    /**
     * Parallel arrays indexed by page position, all four entries long, handed to ViewPagerAdapter.
     */
    int slideImages[],slideTitles[],slideTexts[];
    RelativeLayout relativeArrow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.front_page);
        skip = (TextView)findViewById(R.id.skip);
        move = (ImageButton)findViewById(R.id.arrow);
        relativeArrow = (RelativeLayout)findViewById(R.id.relativeArrow);
        // Runs before the view lookups. finish() inside it does not stop onCreate, so the rest of
        // the setup still executes.
        loadSavedPreferences();
        im1=(ImageView)findViewById(R.id.fill);
        im2=(ImageView)findViewById(R.id.blank1);
        im3=(ImageView)findViewById(R.id.blank2); 
        im4=(ImageView)findViewById(R.id.blank3);
        // Looks up the same view as move.
        arrow = (ImageView) findViewById(R.id.arrow);
        skip = (TextView) findViewById(R.id.skip);
        // The fourth page reuses the third slide's image, title and text.
        slideImages = new int[]{R.drawable.slide_one_image,R.drawable.slide_two_image,R.drawable.slide_three_image,R.drawable.slide_three_image};
        slideTitles = new int[]{R.string.slide_text_one,R.string.slide_text_two,R.string.slide_text_three,R.string.slide_text_three};
        slideTexts = new int[]{R.string.slide_text_tv1,R.string.slide_text_tv2,R.string.slide_text_tv3,R.string.slide_text_tv3};
        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new ViewPagerAdapter(this,slideImages,slideTitles,slideTexts);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one dot is filled for the selected position. For example, position 2
                // fills im3 and blanks the other three dots.
                if(position == 0){
                    im1.setImageResource(R.drawable.fill_dot);
                    im2.setImageResource(R.drawable.blank_dot);
                    im3.setImageResource(R.drawable.blank_dot);
                    im4.setImageResource(R.drawable.blank_dot);
                    arrow.setVisibility(View.VISIBLE);
                    skip.setVisibility(View.VISIBLE);
                    relativeArrow.setVisibility(View.VISIBLE);
                }else if(position == 1){
                    im1.setImageResource(R.drawable.blank_dot);
                    im2.setImageResource(R.drawable.fill_dot);
                    im3.setImageResource(R.drawable.blank_dot);
                    im4.setImageResource(R.drawable.blank_dot);
                    arrow.setVisibility(View.VISIBLE);
                    skip.setVisibility(View.VISIBLE);
                    relativeArrow.setVisibility(View.VISIBLE);
                }else if(position == 2){
                    im1.setImageResource(R.drawable.blank_dot);
                    im2.setImageResource(R.drawable.blank_dot);
                    im3.setImageResource(R.drawable.fill_dot);
                    im4.setImageResource(R.drawable.blank_dot);
                    arrow.setVisibility(View.VISIBLE);
                    skip.setVisibility(View.VISIBLE);
                    relativeArrow.setVisibility(View.VISIBLE);
                }else if(position == 3){
                    im1.setImageResource(R.drawable.blank_dot);
                    im2.setImageResource(R.drawable.blank_dot);
                    im3.setImageResource(R.drawable.blank_dot);
                    im4.setImageResource(R.drawable.fill_dot);
                    arrow.setVisibility(View.INVISIBLE);
                    skip.setVisibility(View.INVISIBLE);
                    relativeArrow.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        getPage();
    }
    public void skip(View v){
        // Index 4 is past the last page (index 3). ViewPager clamps it to the final slide, so this
        // jumps to the end and fires onPageSelected(3).
        viewPager.setCurrentItem(4);
    }
    public void getPage(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit =sharedPreferences.edit();
        // The default "slide4" never matches, so only an explicitly stored "back_to_FrontPage"
        // value triggers the skip.
        String backToPage=sharedPreferences.getString("back_to_FrontPage", "slide4");
        if(backToPage.equals("back_to_FrontPage")){
            // The key is removed and committed synchronously before the click, so the flag takes
            // effect only once.
            edit.remove("back_to_FrontPage").commit();
            // Runs the skip view's click handling as if the user had tapped it.
            skip.performClick();
        }
    }
    private void loadSavedPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The defaults equal the key names and act as "not saved" markers. Login_Page is opened
        // only when both stored values differ from them.
        user_mobile = sharedPreferences.getString("user_mobile", "user_mobile");
        user_password = sharedPreferences.getString("user_password", "user_password");
        if(!user_mobile.equals("user_mobile") && !user_password.equals("user_password")){
            Intent i = new Intent(getApplicationContext(),Login_Page.class);
            i.putExtra("back_to","main");
            startActivity(i);
            finish();
        }
    }
    public void clickToSlide(View v){
        // Advances one page with a smooth scroll; clickEvent below does the same.
        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1), true);
    }

    public void clickEvent(View v){
        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1), true);
    }
}
