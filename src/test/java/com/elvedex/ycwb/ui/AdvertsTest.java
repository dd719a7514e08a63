/*
 * Drives the advert screens through whole activities against the local server. The footer test
 * sets the static advert list, opens a channel page, follows the tap into the advert page and
 * collects it from the options menu. The link test opens advert pages by id and checks the loaded
 * address or the failure toast, and the banner test puts TopFragment into a host activity and
 * checks what each banner item starts. INDEX, read by Gson from lenient text with unquoted names
 * and single quotes, gives all three the same logo and adverts.
 */
package com.elvedex.ycwb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.db.helper.CollectDBHelper;
import com.elvedex.ycwb.io.model.IndexPage;
import com.elvedex.ycwb.io.model.TopShowcase;
import com.elvedex.ycwb.ui.fragment.AdvertDisplayFragment;
import com.elvedex.ycwb.ui.fragment.TopFragment;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** C8: the advert page (SubContentActivity 400), the footer advert and the top banner. */
public class AdvertsTest extends ServerTestBase {

	static final String AD = "http://wap.news.example/portal/advert/content.do?id=";

	/** The old index's footAds and headAds, as their callers would hand them on. */
	static final IndexPage INDEX = new Gson().fromJson("{"
			+ "logo:{name:'金羊网',pic:'http://wap.news.example/pic/logo.png',url:'/portal/index.do'},"
			+ "headAds:[{adtype:'defaultad',title:'夏日购物节',url:'" + AD + "1'},"
			+ "{adtype:'maxad',title:'羊城读书月',url:'http://wap.news.example/file/ad2.html'}],"
			+ "footAds:{flag:true,ads:[{title:'夏日购物节',pic:'http://wap.news.example/pic/ad1.png',url:'" + AD + "1'}]}}",
			IndexPage.class);

	@After
	public void noAdverts() {
		// Both advert sources are cleared after every test, even a failed one, so no test sees
		// another's adverts.
		AdvertDisplayFragment.setAdverts(null);
		new TopFragment().setTopShowcase(null);
	}

	static WebView advertPage(SubContentActivity advert) throws Exception {
		// The advert view exists only once the activity has built its content, which can take
		// several looper steps.
		waitFor(() -> advert.findViewById(R.id.wv_advert) != null);
		return (WebView) advert.findViewById(R.id.wv_advert);
	}

	@Test
	public void theFooterAdvertOpensItsPageWhichShowsAndCanBeCollected() throws Exception {
		AdvertDisplayFragment.setAdverts(INDEX.footAds.ads);
		SubContentActivity tree = ChannelsTest.open(202, null);
		AdvertDisplayFragment footer = (AdvertDisplayFragment) tree.getSupportFragmentManager().findFragmentById(R.id.fragment_advert_display);
		waitFor(() -> !footer.isHidden());
		// 广告列表其后被换掉(这里是没有广告):点击仍打开显示着的这条
		AdvertDisplayFragment.setAdverts(null);
		tree.findViewById(R.id.iv_advert_display).performClick();

		SubContentActivity advert = ChannelsTest.next(tree);
		WebView page = advertPage(advert);
		// The advert page is rendered from HTML data rather than a URL, so the test waits for
		// loadDataWithBaseURL.
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("夏日购物节") && html.contains("满二百减五十"));

		// A menu key press, down then up, opens the options menu; the idle that follows lets it
		// appear before item 0 is clicked.
		advert.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		advert.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		waitFor(() -> true);
		shadowOf(advert).clickMenuItem(0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_collect_add).performClick();
		// Idles once so the collect is saved before it is looked up by title.
		waitFor(() -> true);
		assertEquals("ad", CollectDBHelper.instance(advert).find("夏日购物节").type);
	}

	@Test
	public void aLinkAdvertLoadsItsAddressAndAMissingOneSaysSo() throws Exception {
		Bundle b = new Bundle();
		b.putString("url", AD + "2");
		b.putString("title", "羊城读书月");
		// Type 400 is the advert page; id 2 resolves to a plain http address, which is loaded
		// directly.
		WebView page = advertPage(ChannelsTest.open(400, b));
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals("http://wap.news.example/file/ad2.html", shadowOf(page).getLastLoadedUrl());
		// The same bundle is reused with another id; id 3 resolves to an https address, which is
		// loaded unchanged.
		b.putString("url", AD + "3");
		WebView secure = advertPage(ChannelsTest.open(400, b));
		waitFor(() -> shadowOf(secure).getLastLoadedUrl() != null);
		assertEquals("https://wap.news.example/file/ad2.html", shadowOf(secure).getLastLoadedUrl());

		b.putString("url", AD + "9");
		advertPage(ChannelsTest.open(400, b));
		// An unknown id gives no page to load, only the failure toast.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("获取数据失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theTopBannerOpensTheLogoAndEachAdvertByItsType() throws Exception {
		// The test runs under native graphics, so the downloaded logo decodes as a real bitmap.
		SubContentActivity host = ChannelsTest.open(-1, null);
		TopFragment top = new TopFragment();
		top.setTopShowcase(new TopShowcase(INDEX.logo, INDEX.headAds));
		host.getSupportFragmentManager().beginTransaction().replace(R.id.sub_layout_content, top).commit();
		waitFor(() -> host.findViewById(R.id.iv_logo) != null);
		ViewFlipper flipper = PersonalTest.first(top.getView(), ViewFlipper.class);

		// The logo's relative address is expanded to the full host before it is opened. A
		// defaultad advert opens the advert page with its address in the bundle, and a maxad
		// advert starts an intent that has its address as data.
		assertEquals("http://wap.news.example/portal/index.do", tapShowing(flipper, "金羊网").getDataString());
		Intent advert = tapShowing(flipper, "夏日购物节");
		assertEquals(400, advert.getIntExtra(SubContentActivity.EXTRA_SUB_CONTENT_TYPE, -1));
		assertEquals(AD + "1", advert.getBundleExtra(SubContentActivity.EXTRA_SUB_CONTENT_BUNDLE).getString("url"));
		assertEquals("http://wap.news.example/file/ad2.html", tapShowing(flipper, "羊城读书月").getDataString());

		// 没有标志的横幅:第一项就是第一条广告
		TopFragment noLogo = new TopFragment();
		noLogo.setTopShowcase(new TopShowcase(null, INDEX.headAds));
		host.getSupportFragmentManager().beginTransaction().replace(R.id.sub_layout_content, noLogo).commit();
		waitFor(() -> noLogo.getView() != null);
		Intent first = tapShowing(PersonalTest.first(noLogo.getView(), ViewFlipper.class), "夏日购物节");
		assertEquals(AD + "1", first.getBundleExtra(SubContentActivity.EXTRA_SUB_CONTENT_BUNDLE).getString("url"));

		// 标志还没下载完时第一项也是第一条广告;下载到的标志不是图片时只显示它的名字
		IndexPage.Logo page = new Gson().fromJson("{logo:{name:'金羊网',pic:'http://wap.news.example/file/ad2.html',url:'/portal/index.do'}}", IndexPage.class).logo;
		TopFragment early = new TopFragment();
		early.setTopShowcase(new TopShowcase(page, INDEX.headAds));
		host.getSupportFragmentManager().beginTransaction().replace(R.id.sub_layout_content, early).commit();
		// Running the transaction at once, instead of waiting, taps the banner before the logo
		// download can finish.
		host.getSupportFragmentManager().executePendingTransactions();
		first = tapShowing(PersonalTest.first(early.getView(), ViewFlipper.class), "夏日购物节");
		assertEquals(AD + "1", first.getBundleExtra(SubContentActivity.EXTRA_SUB_CONTENT_BUNDLE).getString("url"));
		// The logo address points at an HTML file, so once it is fetched the logo shows its name
		// as text.
		waitFor(() -> early.getView().findViewById(R.id.tv_logo_content) != null);
	}

	/** Flips the banner to the item showing the text, taps it and returns what that started. */
	static Intent tapShowing(ViewFlipper flipper, String text) {
		// Each banner child holds either a logo text or an advert text. The last child whose text
		// matches is displayed, and when none match the banner stays where it is.
		for (int i = 0; i < flipper.getChildCount(); i++) {
			TextView logo = (TextView) flipper.getChildAt(i).findViewById(R.id.tv_logo_content);
			TextView advert = (TextView) flipper.getChildAt(i).findViewById(R.id.tv_top_advert_content);
			if (text.equals(String.valueOf((logo != null ? logo : advert).getText()))) {
				flipper.setDisplayedChild(i);
			}
		}
		// The click goes to the flipper, which opens the child it displays; the result is null
		// when nothing was started.
		flipper.performClick();
		return shadowOf((Activity) flipper.getContext()).getNextStartedActivity();
	}
}
