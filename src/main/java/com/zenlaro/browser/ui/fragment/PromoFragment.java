/*
 * Shows the first-run promo pages in a ViewPager, with a tab indicator and the app version. The
 * login and sign-up buttons are handed over to the IStartActivity given at creation. ButterKnife
 * binds the pager and the two button clicks in onCreateView. The activity reference must be set
 * through create or setActivity before either button is tapped.
 */
package com.zenlaro.browser.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlaro.browser.R;
import com.zenlaro.browser.adapter.PromoPagerAdapter;
import com.zenlaro.browser.ui.activity.IStartActivity;
import com.zenlaro.browser.utils.BurnUtils;

public class PromoFragment extends Fragment implements View.OnClickListener {
    @BindView(R.id.pager)
    protected ViewPager viewPager;

    private IStartActivity activity;

    public static PromoFragment create(final IStartActivity activity) {
        PromoFragment promoFragment = new PromoFragment();
        promoFragment.setActivity(activity);
        return promoFragment;
    }

    public void setActivity(IStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The exit fade is set on attach, so it is in place before the fragment is later replaced.
        final Transition exitFade = TransitionInflater.from(context).inflateTransition(R.transition.firstrun_exit);
        setExitTransition(exitFade);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View buttonContainer = inflater.inflate(R.layout.b_fragment_promo, container, false);
        ButterKnife.bind(this, buttonContainer);

        PromoPagerAdapter adapter = new PromoPagerAdapter(getContext());
        viewPager.setFocusable(true);
        // The true flag makes the pager draw its pages from last to first.
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Fades each page by its distance from the centre: position 0 gives alpha 1.0, 0.5
                // gives 0.75 and ±1 gives 0.5.
                page.setAlpha(1.0f - 0.5f * Math.abs(position));
            }
        });
        viewPager.setClipToPadding(false);
        viewPager.setAdapter(adapter);


        TabLayout tabLayout = buttonContainer.findViewById(R.id.tabs);
        // The true flag keeps the tabs in sync if the pager's adapter changes.
        tabLayout.setupWithViewPager(viewPager, true);

        TextView version = buttonContainer.findViewById(R.id.version);
        version.setText(BurnUtils.getAppVersionName());
        return buttonContainer;
    }

    @OnClick(R.id.buttonLogin)
    protected void loginAction() {
        startLoginFragment();
    }

    @OnClick(R.id.buttonSignUp)
    protected void signUpAction() {
        startSignUpFragment();
    }

    @Override
    public void onClick(View view) {
        // The switch has no cases, so any view reaching here throws IllegalArgumentException. The
        // two buttons are handled by the @OnClick methods instead.
        switch (view.getId()) {


            default:
                throw new IllegalArgumentException("Unknown view");
        }
    }

    private void startLoginFragment() {
        activity.startLogin();
    }


    private void startSignUpFragment() {
        activity.startSignUp();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
