// Stand-in for the obfuscated support-library name android.support.v4.view.cc that the renbevia tab views
// implement and hand to ViewPager.setOnPageChangeListener, written from those callers: a(int, float, int)
// while the pages scroll, a(int) when one is selected, b(int) when the scroll state changes. It is the
// r7 support library's ViewPager.OnPageChangeListener under those names.
package android.support.v4.view;

public interface cc extends ViewPager.OnPageChangeListener {

	void a(int position, float positionOffset, int positionOffsetPixels);

	void a(int position);

	void b(int state);

	@Override
	default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		a(position, positionOffset, positionOffsetPixels);
	}

	@Override
	default void onPageSelected(int position) {
		a(position);
	}

	@Override
	default void onPageScrollStateChanged(int state) {
		b(state);
	}
}
