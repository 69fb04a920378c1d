/*
 * Feeds a ViewPager three fixed promo pages, each with a title, body text and icon resolved from
 * resources when the adapter is built. instantiateItem inflates a fresh page view, adds it to the
 * pager and returns the view itself as the page key; isViewFromObject then matches by identity,
 * and destroyItem removes that same view. No page view is cached, so a page scrolled away and back
 * is inflated again.
 */
package com.zenlaro.browser.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlaro.browser.R;

public class PromoPagerAdapter extends PagerAdapter {

    private final PromoPage[] pages;
    private Context context;

    public PromoPagerAdapter(Context context) {
        this.context = context;
        // Strings are resolved once here, so a change of locale after construction shows only in a
        // new adapter.
        pages = new PromoPage[]{
                new PromoPage(context.getString(R.string.promo_screen_title_text_1),
                        context.getString(R.string.promo_screen_text_1),
                        R.drawable.ic_cloud_queue_black_24px),
                new PromoPage(context.getString(R.string.promo_screen_title_text_2),
                        context.getString(R.string.promo_screen_text_2),
                        R.drawable.ic_language_black_24px),
                new PromoPage(context.getString(R.string.promo_screen_title_text_3),
                        context.getString(R.string.promo_screen_text_3),
                        R.drawable.ic_visibility_off_black_24px)
        };
    }

    /**
     * position must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException on the
     * pages array.
     */
    private View getView(int position, ViewPager container) {
        // Inflated without attaching, since instantiateItem adds the view to the pager itself.
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_promo_page, container, false);
        final PromoPage page = pages[position];

        TextView title = view.findViewById(R.id.title);
        title.setText(page.title);

        TextView text = view.findViewById(R.id.text);
        text.setText(page.text);

        ImageView image = view.findViewById(R.id.image);
        image.setImageResource(page.imageResource);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because the key returned by instantiateItem is the page view.
        return view == object;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast requires the container to be a ViewPager; any other container throws
        // ClassCastException.
        ViewPager viewPager = (ViewPager) container;
        View view = getView(position, viewPager);
        viewPager.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    /**
     * Immutable page data; the constructor takes title, text, image in an order different from the
     * field declarations.
     */
    private static class PromoPage {
        public final String title;
        public final int imageResource;
        public final String text;

        private PromoPage(String title, String text, int imageResource) {
            this.title = title;
            this.imageResource = imageResource;
            this.text = text;
        }
    }
}
