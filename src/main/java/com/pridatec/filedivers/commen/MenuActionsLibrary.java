package com.pridatec.filedivers.commen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating action menu: a main button in the bottom corner of the given FrameLayout that opens
 * the added item buttons above it, and closes them again.
 */
public class MenuActionsLibrary {

	private static final int BUTTON_SIZE_DP = 56;
	private static final int MARGIN_DP = 16;

	private Context context;
	private FrameLayout frameLayout;
	private List<ImageButton> promotedActions = new ArrayList<ImageButton>();
	private boolean isMenuOpened = false;

	/**
	 * Must be called before addItem or addMainItem, because createButton reads both context and
	 * frameLayout.
	 */
	public void setup(Context context, FrameLayout frameLayout) {
		this.context = context;
		this.frameLayout = frameLayout;
	}

	/**
	 * Adds an item button, hidden until the menu opens.
	 */
	public void addItem(Drawable drawable, View.OnClickListener onClickListener) {
		// Every button gets the same bottom-right position. Items only separate from the main
		// button by their Y translation when the menu opens.
		ImageButton button = createButton(drawable);
		button.setOnClickListener(onClickListener);
		button.setVisibility(View.GONE);
		promotedActions.add(button);
	}

	/**
	 * Adds the main button, which opens the items or closes them when they are open.
	 */
	public void addMainItem(Drawable drawable) {
		// Call this after the addItem calls. The FrameLayout draws later children on top, so the
		// main button then covers the stacked items while they are closed.
		createButton(drawable).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMenuOpened) {
					closePromotedActions().start();
				} else {
					openPromotedActions().start();
				}
			}
		});
	}

	private ImageButton createButton(Drawable drawable) {
		int size = dp(BUTTON_SIZE_DP);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
				Gravity.BOTTOM | Gravity.RIGHT);
		params.setMargins(0, 0, dp(MARGIN_DP), dp(MARGIN_DP));
		ImageButton button = new ImageButton(context);
		button.setImageDrawable(drawable);
		frameLayout.addView(button, params);
		return button;
	}

	private AnimatorSet openPromotedActions() {
		// The flag changes when the animation is built, not when it ends. A second click during
		// the opening animation therefore builds the closing one.
		isMenuOpened = true;
		List<Animator> animators = new ArrayList<Animator>();
		for (int i = 0; i < promotedActions.size(); i++) {
			ImageButton button = promotedActions.get(i);
			button.setVisibility(View.VISIBLE);
			// Item i rises (i + 1) button heights plus 8dp. At density 2 the first item ends 128
			// px up and the second 256 px up.
			animators.add(ObjectAnimator.ofFloat(button, View.TRANSLATION_Y, 0f,
					-(i + 1) * dp(BUTTON_SIZE_DP + 8)));
		}
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		return animatorSet;
	}

	/**
	 * The animation that moves the items back behind the main button and hides them; the caller
	 * starts it.
	 */
	public AnimatorSet closePromotedActions() {
		isMenuOpened = false;
		List<Animator> animators = new ArrayList<Animator>();
		for (ImageButton button : promotedActions) {
			// Starting from the current translation means closing in the middle of the opening
			// animation does not make the items jump.
			animators.add(ObjectAnimator.ofFloat(button, View.TRANSLATION_Y, button.getTranslationY(), 0f));
		}
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		// Items are hidden only after they have slid back, so they stay visible while moving.
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				for (ImageButton button : promotedActions) {
					button.setVisibility(View.GONE);
				}
			}
		});
		return animatorSet;
	}

	private int dp(int value) {
		// The cast truncates. At density 1.5, 56dp gives 84 px; at density 1.33, 16dp gives 21 px,
		// not 21.28.
		return (int) (value * context.getResources().getDisplayMetrics().density);
	}
}
