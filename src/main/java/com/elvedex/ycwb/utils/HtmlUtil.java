/*
 * Builds complete HTML page strings for display in an Android app: a logo page, two news article
 * pages, an advert page and two layouts of a channel navigation tree. Each builder appends markup
 * to a fresh StringBuffer and returns it, and no state is shared between calls. Text fields pass
 * through escapeHtml, while article and advert body data is inserted as markup. The navigation
 * builders read a flat list of Chanel items in which pid points at a parent id, and use level and
 * NumChild to decide how many nested tiers to draw.
 */
package com.elvedex.ycwb.utils;

import com.elvedex.ycwb.io.model.AdvertContent;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.io.model.NewsContent;
import com.elvedex.ycwb.io.model.n.NewsBody;

import java.util.List;

public class HtmlUtil {
	
	/**
	 * The title is escaped, so a null title shows as the text null. mContent is appended unchanged
	 * and is rendered as markup; a null mContent also gives the text null.
	 */
	public static String buildLogoHtml(String mTitle, String mContent) {
		StringBuffer html = new StringBuffer();
		html.append("<html>");
		html.append("<head>");
		html.append("<meta http-equiv='Content-Type' content='text/html;charset=utf-8'>");
		html.append("</head>");
		html.append("<body>");
		html.append("<p style='text-align:center'>");
		html.append(escapeHtml(mTitle));
		html.append("</p>");
		html.append("<p>");
		html.append(mContent);
		html.append("</p>");
		html.append("</body>");
		html.append("</html>");
		return html.toString();
	}
	
	public static void buildMoreCommentHtml() {
		
	}
	
	/**
	 * Draws the list as one centered table whose depth comes from level. With 1, only top-level
	 * items are listed. With 2, each item's children follow three per row. With 3, NumChild
	 * decides the layout for each top-level item. Items appear in list order, and each href is the
	 * item url followed by pid, id and module, separated by '&'. The whole list is rescanned for
	 * every tier, so cost grows with the square or cube of its size.
	 */
	public static String buildNavigation(List<Chanel> list_nav) {
		StringBuffer html = new StringBuffer();
		html.append("<html>");
		html.append("<head>");
		html.append("<meta http-equiv='Content-Type' content='text/html;charset=utf-8'>");
		html.append("<style type='text/css'>");
		html.append("td { background:#FFF}");
		html.append(" .tab{\tbackground: #CCC}");
		html.append("</style>");
		html.append("</head>");
		html.append("<body>");

		// level returns 0 when no item qualifies as top level; then no case runs and only the
		// trailing markup is appended.
		int level = level(list_nav);
		switch (level) {

		case 1:
			html.append("<table width='300' border='0' cellspacing='5' align='center' class='tab'>");
			for (Chanel nav_first : list_nav) {
				//一级导航栏：父节点[pid]为-1（module为1时除外），或 module为1且 id 为-1
				if((nav_first.pid==-1&&nav_first.module!=1)
						||(nav_first.id==-1&&nav_first.module==1)){
					html.append("<tr>");
					html.append("<td height='40'>");
					// For example, a top-level item with url u, pid -1, id 4 and module 0 gets
					// href u&-1&4&0.
					html.append("<a style='font-size: 18;margin-left: 5pt;' href=\"" + escapeHtml(nav_first.url) + "&" + nav_first.pid
							+ "&" + nav_first.id + "&" + nav_first.module + "\">");
					html.append(escapeHtml(nav_first.name));
					html.append("</a>");
					html.append("</td>");
					html.append("</tr>");
				}
			}
			break;
		case 2:
			html.append("<table width='300' border='0' cellspacing='5' align='center' class='tab'>");
			for (Chanel nav_first : list_nav) {
				if((nav_first.pid==-1&&nav_first.module!=1)
						||(nav_first.id==-1&&nav_first.module==1)){
					html.append("<tr><td colspan='3' height='40'>");
					html.append("<a style='font-size: 18;margin-left: 5pt;' href=\"" + escapeHtml(nav_first.url) + "&" + nav_first.pid
							+ "&" + nav_first.id + "&" + nav_first.module + "\">");
					html.append(escapeHtml(nav_first.name));
					html.append("</a>");
					html.append("</td></tr>");
					// i counts the children drawn so far, starting at 1. A row opens when i%3==1
					// (1, 4, 7…) and closes when i%3==0, which gives three cells per row.
					int i = 1;
					//判断是否具有二级导航
					boolean isHaveChild = false;
					for (Chanel nav_second : list_nav) {
						// A child must name this item as its pid and share its module. The href
						// below uses nav_first.module, which equals the child's module because of
						// this test.
						if (nav_second.pid == nav_first.id&&nav_second.module==nav_first.module) {
							if(!isHaveChild)isHaveChild = true;
							if (i % 3 == 1) {
								html.append("<tr>");
							}
							html.append("<td height='40'>");
							html.append("<a style='font-size: 14;' href=\"" + escapeHtml(nav_second.url) + "&" + nav_second.pid
									+ "&" + nav_second.id + "&" + nav_first.module + "\">");
							html.append(escapeHtml(nav_second.name));
							html.append("</a>");
							html.append("</td>");
							if (i % 3 == 0) {
								html.append("</tr>");
							}
							i++;
						}
					}
					// 补齐最后一行的空单元格
					if (isHaveChild)
						for (int j = i; j % 3 != 1; j++) {
							// With four children, i ends at 5, so j=5 and j=6 add two empty cells
							// to fill the second row. With three children, i ends at 4 and nothing
							// is added.
							html.append("<td height='40'></td>");
						}
				}
			}
			break;
		case 3:
			html.append("<table width='300' border='0' cellspacing='5' align='center' class='tab'>");
			for (Chanel nav_first : list_nav) {
				if((nav_first.pid==-1&&nav_first.module!=1)
						||(nav_first.id==-1&&nav_first.module==1)){
					html.append("<tr>");
					html.append("<td colspan='2' height='40'>");
					html.append("<a style='font-size: 18;margin-left: 5pt;' href=\"" + escapeHtml(nav_first.url) + "&" + nav_first.pid
							+ "&" + nav_first.id + "&" + nav_first.module + "\">");
					html.append(escapeHtml(nav_first.name));
					html.append("</a>");
					html.append("</td>");
					html.append("</tr>");
					// NumChild gives 1, 2 or 3 for this item alone. For 1, neither case matches
					// and only the item's own row is drawn.
					int noc = NumChild(list_nav, nav_first);
					switch (noc) {
					case 2:

						// All children share one nested table, three cells per row, opened and
						// closed by the same p%3 rule used with i above.
						html.append("<tr><td colspan='2' height='40'><table width='100%' border='0'>");
						int p = 1;
						for (Chanel nav_second : list_nav) {
							if (nav_second.pid == nav_first.id&&nav_second.module==nav_first.module) {
								if (p % 3 == 1) {
									html.append("<tr>");
								}
								html.append("<td height='40'>");
								html.append("<a style='font-size: 14;' href=\"" + escapeHtml(nav_second.url) + "&" + nav_second.pid
										+ "&" + nav_second.id + "&" + nav_second.module + "\">");
								html.append(escapeHtml(nav_second.name));
								html.append("</a>");
								html.append("</td>");
								if (p % 3 == 0) {
									html.append("</tr>");
								}
								p++;
							}
						}
						html.append("</table></td></tr>");

						break;
					case 3:

						// Each child gets its own row, with its link in the left cell and its own
						// children, three per row, in a nested table on the right. A child with no
						// children still gets an empty nested table.
						for (Chanel nav_second : list_nav) {
							if (nav_second.pid == nav_first.id&&nav_second.module==nav_first.module) {
								html.append("<tr>");
								html.append("<td style='min-width: 30pt;' height='40'>");
								html.append("<a style='font-size: 14;' href=\"" + escapeHtml(nav_second.url) + "&" + nav_second.pid
										+ "&" + nav_second.id + "&" + nav_second.module + "\">");
								html.append(escapeHtml(nav_second.name));
								html.append("</a>");
								html.append("</td>");
								html.append("<td><table width='100%' border='0'>");
								int q = 1;
								for (Chanel nav_third : list_nav) {
									// Grandchildren are matched against the child's id and module,
									// not against the top-level item's.
									if (nav_third.pid == nav_second.id&&nav_third.module==nav_second.module) {
										if (q % 3 == 1) {
											html.append("<tr align='center'>");
										}
										html.append("<td height='40'><a style='font-size: 14;' href=\""
												+ escapeHtml(nav_third.url) + "&" + nav_third.pid + "&" + nav_third.id + "&"
												+ nav_third.module + "\">");
										html.append(escapeHtml(nav_third.name));
										html.append("</a></td>");
										if (q % 3 == 0) {
											html.append("</tr>");
										}
										q++;
									}
								}
								html.append("</table></td>");
								html.append("</tr>");

							}
						}
						break;
					}
				}
			}
			break;
		}
		html.append("</table>");
		html.append("<br>");
		html.append("</body>");
		html.append("</html>");
		return html.toString();
	}
	
	
	
	/**
	 * newsContent.content must not be null. Title, source and time are escaped and shown empty
	 * when null, while data is inserted as markup. The mood table is drawn only when discussMood
	 * is set, and getMoods must return at least six entries, since indexes 0 to 5 are read.
	 */
	public static String buildNewsHtml(NewsContent newsContent) {
		StringBuffer html = new StringBuffer();
		html.append("<html>");
		html.append("<head>");
		html.append("<meta http-equiv='Content-Type' content='text/html;charset=utf-8'>");
		html.append("<style type='text/css'>body{line-height:150%}</style>");
		html.append("<style type='text/css'>body{letter-spacing:1px}</style>");
		html.append("<script language='javascript'>");
		// uploadMood adds one to the number shown in a cell, reading its text as a number; setMood
		// replaces that text with num.
		html.append("function uploadMood(moodId) {");
		html.append("var mood = document.getElementById(moodId);");
		html.append("mood.innerText=Number(mood.innerText)+1;");
		html.append("}");
		
		html.append("function setMood(moodId,num) {");
		html.append("var mood = document.getElementById(moodId);");
		html.append("mood.innerText=Number(num);");
		html.append("}");
		
		// escapeText repeats escapeHtml's five replacements in script, so a discussion title, name
		// or time added later is shown as text. addDiscussPre places a new entry above the
		// existing ones in disId, and addDiscussNext places it below.
		html.append("function escapeText(s){return String(s).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/\"/g,'&quot;').replace(/'/g,'&#39;');}");
		html.append("function addDiscussPre(title,name,time){");
		html.append("var dis = document.getElementById('disId');dis.innerHTML =");
		html.append("\"<div>\"+ escapeText(title)+ \"</div><div style='text-align: right'><b>\"+escapeText(name)+\"</b>&nbsp;&nbsp;\"+escapeText(time)+\"</div><br>\" + dis.innerHTML");
		html.append("}");
		
		html.append("function addDiscussNext(title,name,time){");
		html.append("var dis = document.getElementById('disId');dis.innerHTML +=");
		html.append("\"<br><div>\"+ escapeText(title)+ \"</div><div style='text-align: right'><b>\"+escapeText(name)+\"</b>&nbsp;&nbsp;\"+escapeText(time)+\"</div><br>\"");
		html.append("}");
		html.append("</script>");
		html.append("</head>");
		html.append("<body>");
		html.append("<div style='text-align:center'>");
		html.append("<strong>");
		html.append(newsContent.content.title == null ? "" : escapeHtml(newsContent.content.title));
		html.append("</strong>");
		html.append("</div>");
		html.append("<div style='text-align:center;font-size:12px'>");
		html.append((newsContent.content.source == null ? "" : escapeHtml(newsContent.content.source)) + "&nbsp;"
				+ (newsContent.content.time == null ? "" : escapeHtml(newsContent.content.time)));
		html.append("</div>");
		html.append("<hr/>");
		html.append("<p>");
		html.append(newsContent.content.data == null ? "" : newsContent.content.data);
		html.append("</p>");
		html.append("<hr/>");
		if (newsContent.discussMood != null) {
			html.append("<table width='100%' align='center'>");
			html.append("<tr>");
			html.append("<td><a href='mood://mood.png.1'>");
			html.append("<img src='file:///android_asset/ic_emoticon_bored.png'/>");
			html.append("</a></td>");
			html.append("<td><a href='mood://mood.png.2'>");
			html.append("<img src='file:///android_asset/ic_emoticon_smile.png'/>");
			html.append("</a></td>");
			html.append("<td><a href='mood://mood.png.3'>");
			html.append("<img src='file:///android_asset/ic_emoticon_spit.png'/>");
			html.append("</a></td>");
			html.append("<td><a href='mood://mood.png.4'>");
			html.append("<img src='file:///android_asset/ic_emoticon_angry.png'/>");
			html.append("</a></td>");
			html.append("<td><a href='mood://mood.png.5'>");
			html.append("<img src='file:///android_asset/ic_emoticon_cry.png'/>");
			html.append("</a></td>");
			html.append("<td><a href='mood://mood.png.6'>");
			html.append("<img src='file:///android_asset/ic_emoticon_dizzy.png'/>");
			html.append("</a></td>");
			int moods[] = newsContent.discussMood.getMoods();
			html.append("</tr>");
			html.append(" <tr align='center'>");
			html.append("<td id='mood1'>");
			html.append(moods[0]);
			html.append("</td>");
			html.append("<td id='mood2'>");
			html.append(moods[1]);
			html.append("</td>");
			html.append("<td id='mood3'>");
			html.append(moods[2]);
			html.append("</td>");
			html.append("<td id='mood4'>");
			html.append(moods[3]);
			html.append("</td>");
			html.append("<td id='mood5'>");
			html.append(moods[4]);
			html.append("</td>");
			html.append("<td id='mood6'>");
			html.append(moods[5]);
			html.append("</td>");
			html.append("</tr>");
			html.append("</table>");
		}
		// Empty paragraph that addDiscussPre and addDiscussNext write discussion entries into.
		html.append("<p id='disId'></p>");
		html.append("</body>");
		html.append("</html>");
		return html.toString();
	}
	
	
	/**
	 * Same head and script as buildNewsHtml. The mood cells start empty and are filled by setMood.
	 * mNewsBody.content must not be null.
	 */
	public static String buildNewsHtmlN(NewsBody mNewsBody) {
		StringBuffer html = new StringBuffer();
		html.append("<html>");
		html.append("<head>");
		html.append("<meta http-equiv='Content-Type' content='text/html;charset=utf-8'>");
		html.append("<style type='text/css'>body{line-height:150%}</style>");
		html.append("<style type='text/css'>body{letter-spacing:1px}</style>");
		html.append("<script language='javascript'>");
		html.append("function uploadMood(moodId) {");
		html.append("var mood = document.getElementById(moodId);");
		html.append("mood.innerText=Number(mood.innerText)+1;");
		html.append("}");
		html.append("function setMood(moodId,num) {");
		html.append("var mood = document.getElementById(moodId);");
		html.append("mood.innerText=Number(num);");
		html.append("}");
		html.append("function escapeText(s){return String(s).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/\"/g,'&quot;').replace(/'/g,'&#39;');}");
		html.append("function addDiscussPre(title,name,time){");
		html.append("var dis = document.getElementById('disId');dis.innerHTML =");
		html.append("\"<div>\"+ escapeText(title)+ \"</div><div style='text-align: right'><b>\"+escapeText(name)+\"</b>&nbsp;&nbsp;\"+escapeText(time)+\"</div><br>\" + dis.innerHTML");
		html.append("}");
		html.append("function addDiscussNext(title,name,time){");
		html.append("var dis = document.getElementById('disId');dis.innerHTML +=");
		html.append("\"<br><div>\"+ escapeText(title)+ \"</div><div style='text-align: right'><b>\"+escapeText(name)+\"</b>&nbsp;&nbsp;\"+escapeText(time)+\"</div><br>\"");
		html.append("}");
		html.append("</script>");
		html.append("</head>");
		html.append("<body>");
		html.append("<div style='text-align:center'>");
		html.append("<strong>");
		html.append(mNewsBody.content.title == null ? "" : escapeHtml(mNewsBody.content.title));
		html.append("</strong>");
		html.append("</div>");
		html.append("<div style='text-align:center;font-size:12px'>");
		html.append((mNewsBody.content.source == null ? "" : escapeHtml(mNewsBody.content.source)) + "&nbsp;"
				+ (mNewsBody.content.time == null ? "" : escapeHtml(mNewsBody.content.time)));
		html.append("</div>");
		html.append("<hr/>");
		html.append("<p>");
		html.append(mNewsBody.content.data == null ? "" : mNewsBody.content.data);
		html.append("</p>");
		html.append("<hr/>");
		// 心情:链接 mood://mood.png.N 交给 WebViewClient 提交,格子 mood1 到 mood6 由 setMood 填写
		String[] moodIcons = { "bored", "smile", "spit", "angry", "cry", "dizzy" };
		html.append("<table width='100%' align='center'><tr>");
		// The icons are listed in the same order as the fixed table in buildNewsHtml, so link
		// number i+1 shows the same face in both pages.
		for (int i = 0; i < moodIcons.length; i++) {
			html.append("<td><a href='mood://mood.png." + (i + 1) + "'><img src='file:///android_asset/ic_emoticon_" + moodIcons[i] + ".png'/></a></td>");
		}
		html.append("</tr><tr align='center'>");
		// Ids start at 1 so that they match the link numbers, giving mood1 to mood6.
		for (int i = 1; i <= moodIcons.length; i++) {
			html.append("<td id='mood" + i + "'></td>");
		}
		html.append("</tr></table>");
		html.append("<p id='disId'></p>");
		html.append("</body>");
		html.append("</html>");
		return html.toString();
	}

	/**
	 * 广告
	 * @param adContent
	 * @return
	 */
	public static String bulidAdHtml(AdvertContent adContent) {
		// adContent must not be null. The title is escaped and the data inserted as markup, and
		// either becomes empty when null.
		StringBuffer html = new StringBuffer();
		html.append("<html>");
		html.append("<head>");
		html.append("<meta http-equiv='Content-Type' content='text/html;charset=utf-8'>");
		html.append("</head>");
		html.append("<body>");
		html.append("<p style='text-align:center'>");
		html.append(adContent.title == null ? "" : escapeHtml(adContent.title));
		html.append("</p>");
		html.append("<hr/>");
		html.append("<p>");
		html.append(adContent.data == null ? "" : adContent.data);
		html.append("</p>");
		html.append("<hr/>");
		html.append("</body>");
		html.append("</html>");
		return html.toString();
	}

/**
 * 确定导航栏级别
 * @param list_nav
 * @return int nav_level 1为一级导航，2、3为二、三级导航，0为没有一级导航
 */
	public static int level(List<Chanel> list_nav) {
		// nav_level only ever rises, so the result is the deepest tier found. A grandchild
		// anywhere ends the scan at once with 3.
		int nav_level = 0;
		for (Chanel nav1 : list_nav) {
			// Any item with pid -1, or with id -1 in module 1, counts as top level here, and the
			// loops below match children by pid alone, regardless of module.
			if(nav1.pid==-1||(nav1.id==-1&&nav1.module==1)){
				for (Chanel nav2 : list_nav) {
					
					if (nav2.pid == nav1.id) {
						for (Chanel nav : list_nav) {
							// For items A (id 5, pid -1), B (id 7, pid 5) and C (pid 7), A finds
							// B, B finds C, and 3 is returned.
							if (nav.pid == nav2.id) {
								return 3;
							}
						}
						if (nav_level < 2)
							nav_level = 2;
					}
				}
				// A top-level item with no children still lifts the result to 1. An empty list, or
				// one with no top-level item, leaves 0.
				if (nav_level < 1)
					nav_level = 1;
			}
		}
		return nav_level;
	}
	/**  
	 * int NumChild()确定指定一级导航栏下的导航层级
	 * @param list_nav 所有导航栏
	 * @param nav 一级导航栏
	 * @return 导航层级
	 */
	private static int NumChild(List<Chanel> list_nav, Chanel nav) {
		
		// Returns as soon as the first child in list order is found: 3 if that child has a child
		// of its own in the same module, otherwise 2. Returns 1 when no item names nav as its
		// parent in nav's module.
		for (Chanel nav2 : list_nav) {
			if (nav2.pid == nav.id&&nav2.module==nav.module) {
				for (Chanel nav3 : list_nav) {
					if (nav3.pid == nav2.id&&nav3.module==nav2.module) {
						return 3; // 包含二级和三级
					}
				}
				return 2; // 包含二级不包含三级
			}
		}
		return 1; // 二级也没有

	}
	private static String escapeHtml(Object value) {
		// String.valueOf turns null into the text null, which is why callers check fields for null
		// first.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		// Each character is handled once, so the entities produced are never escaped a second
		// time; for example, a<b&c becomes a&lt;b&amp;c.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	/**
	 * Styled form of the three-tier layout. Every top-level item gets a header row, and NumChild
	 * decides per item whether its children share one nested table or each child gets its own row
	 * with its grandchildren beside it. No overall level is computed. The table width is capped at
	 * Configure.screenWidth pixels, and header text sits in a font element styled with a circle
	 * image from the app assets.
	 */
	public static String buildNavigation2(List<Chanel> list_nav) {
		StringBuffer html = new StringBuffer();
		html.append("<!DOCTYPE html>");
		html.append("<meta charset='UTF-8'>");
		html.append("<html>");
		html.append("<style type='text/css'>");
		html.append("body{background-color:#E7E7E7;}");
		html.append(".t{width:100%;\tmax-width:"+Configure.screenWidth+"px;border-spacing: 8px;}");
		html.append("td,th{\tborder: none; border-radius: 10px; -moz-border-radius:10px;-o-border-radius:10px; -webkit-border-radius: 10px;     background-color: #FDFDFD;padding: 12px;}");
		html.append("td{text-align:center;}");
		html.append("th{text-align:left;}");
		html.append(".t2{width:25%;}");
		html.append(".tn td{padding: 4px 6px;}");
		html.append("a{text-decoration:none}");
		html.append("font{background:url('file:///android_asset/circle.png') no-repeat;padding-left:22px;font-size:18px;font-weight:bold;}");
		html.append("</style>");
		
		html.append("<table class='t'>");
		for (Chanel nav_first : list_nav) {
			//一级导航栏：父节点[pid]为-1（module为1时除外），或 module为1且 id 为-1
			if((nav_first.pid==-1&&nav_first.module!=1)
					||(nav_first.id==-1&&nav_first.module==1)){
				html.append("<tr>");
				html.append("<th colspan='2'><font>");
				html.append("<a href=\"" + escapeHtml(nav_first.url) + "&" + nav_first.pid
						+ "&" + nav_first.id + "&" + nav_first.module + "\">");
				html.append(escapeHtml(nav_first.name));
				html.append("</font></th>");
				html.append("</tr>");
			
				// Here too a result of 1 draws only the header row.
				int noc = NumChild(list_nav, nav_first);
				switch (noc) {
				case 2:
					
					html.append("<tr><td colspan='2'><table class='tn'>");
					int p = 1;
					for (Chanel nav_second : list_nav) {
						if (nav_second.pid == nav_first.id&&nav_second.module==nav_first.module) {
							if (p % 3 == 1) {
								html.append("<tr>");
							}
							html.append("<td>");
							html.append("<a href=\"" + escapeHtml(nav_second.url) + "&" + nav_second.pid
									+ "&" + nav_second.id + "&" + nav_second.module + "\">");
							html.append(escapeHtml(nav_second.name));
							html.append("</a>");
							html.append("</td>");
							if (p % 3 == 0) {
								html.append("</tr>");
							}
							p++;
						}
					}
					html.append("</table></td></tr>");
					break;
				case 3:
					// Child rows put the child in a quarter-width t2 cell, with its grandchildren
					// in a tn table three per row by the q%3 rule.
					for (Chanel nav_second : list_nav) {
						if (nav_second.pid == nav_first.id&&nav_second.module==nav_first.module) {
							html.append("<tr>");
							html.append("<td class='t2'>");
							html.append("<a href=\"" + escapeHtml(nav_second.url) + "&" + nav_second.pid
									+ "&" + nav_second.id + "&" + nav_second.module + "\">");
							html.append(escapeHtml(nav_second.name));
							html.append("</a>");
							html.append("</td>");
							html.append("<td><table class='tn'>");
							int q = 1;
							for (Chanel nav_third : list_nav) {
								if (nav_third.pid == nav_second.id&&nav_third.module==nav_second.module) {
									if (q % 3 == 1) {
										html.append("<tr>");
									}
									html.append("<td><a href=\"" + escapeHtml(nav_third.url) + "&"
											+ nav_third.pid + "&" + nav_third.id + "&"
											+ nav_third.module + "\">");
									html.append(escapeHtml(nav_third.name));
									html.append("</a></td>");
									if (q % 3 == 0) {
										html.append("</tr>");
									}
									q++;
								}
							}
							html.append("</table></td>");
							html.append("</tr>");

						}
					}
					break;
				}
			}
		}
		html.append("</table>");
		html.append("<br>");
		html.append("</body>");
		html.append("</html>");
		return html.toString();
	}
}
