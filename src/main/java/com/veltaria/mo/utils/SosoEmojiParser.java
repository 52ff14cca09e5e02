/*
 * Extracts emoticon pack data from an HTML page with the htmlparser library and returns it as
 * SosoEmojiBean lists or image URL strings. setHtml must run first, because it builds the shared
 * parser that the constructor leaves null; loadUrl only resets and repoints that parser. The pack
 * parsers select nodes whose class is emo-tit-recall, more-emo or noscroll-list and sort them by
 * the start of their text. An anchor starting with class gives a title, one starting with href
 * gives a usage count, and a ul gives the pack link and three thumbnails. Counting each kind
 * separately ties the nth title, count and list to the nth bean, and caught errors yield empty or
 * partial lists instead of exceptions.
 */
package com.veltaria.mo.utils;

import com.veltaria.mo.dto.bean.SosoEmojiBean;

import java.util.ArrayList;
import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.OrFilter;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;

/**
 * 搜搜表情插件的html分析类
 */
public class SosoEmojiParser {
	/**
	 * Shared by every parse method and null until setHtml succeeds, so calling a parse method
	 * first throws inside its try and returns an empty list.
	 */
	public Parser parser;
	/**
	 * Keeps the last string passed to setHtml; loadUrl does not change it.
	 */
	private String html;
	private final ArrayList<Object> buffer = new ArrayList<Object>();

	public SosoEmojiParser() {};
	
	/**
	 * 解析“热门”的3个表情的信息：标题、几人使用、表情地址
	 * @return
	 */
	public List<SosoEmojiBean> parseTopEmoticons() {
		// Returns exactly three beans when parsing succeeds, even if the page has fewer packs;
		// beans for missing packs are added without their fields being set. Any exception, such as
		// a ul with too few children, leaves the list empty, because the beans are added only
		// after the loop.
		List<SosoEmojiBean> list = new ArrayList<SosoEmojiBean>();

		SosoEmojiBean bean1 = new SosoEmojiBean();
		SosoEmojiBean bean2 = new SosoEmojiBean();
		SosoEmojiBean bean3 = new SosoEmojiBean();
		try {
			// Matched nodes come back in document order, which the three counters below depend on.
			NodeFilter emotpack_list = new OrFilter(new NodeFilter[] { new HasAttributeFilter("class", "emo-tit-recall"), new HasAttributeFilter("class", "more-emo"), new HasAttributeFilter("class", "noscroll-list") });

			NodeList nl = parser.extractAllNodesThatMatch(emotpack_list);

			int count_title = 0;// 标记实际解析到的标题数量
			int count_number = 0;// 标记实际解析到的表情使用人数数量
			int count_url = 0;// 标记实际解析到的表情图片地址数量
			for (int i = 0; i < nl.size(); i++) {
				// One node is tested against all three prefixes, and each counter stops at 3, so
				// the fourth and later packs are ignored.
				Node ns = nl.elementAt(i);
				// 表情薯片的标题
				if (count_title < 3 && ns.getText().startsWith("a class=")) {
					count_title++;
					if (count_title == 1) {
						// The title is the text of the anchor's first child node.
						bean1.setTitle(ns.getChildren().elementAt(0).getText());
					} else if (count_title == 2) {
						bean2.setTitle(ns.getChildren().elementAt(0).getText());
					} else if (count_title == 3) {
						bean3.setTitle(ns.getChildren().elementAt(0).getText());
					}
				}

				// 几个人在用
				if (count_number < 3 && ns.getText().startsWith("a href=")) {
					count_number++;
					if (count_number == 1) {
						bean1.setCount(ns.getChildren().elementAt(0).getText());
					} else if (count_number == 2) {
						bean2.setCount(ns.getChildren().elementAt(0).getText());
					} else if (count_number == 3) {
						bean3.setCount(ns.getChildren().elementAt(0).getText());
					}
				}

				
				// Child positions are fixed: items at indices 1, 2 and 3 each hold at index 1 a
				// link whose first child is the image tag. The link of item 1 gives the pack URL,
				// and the rsrc attribute of each image gives a thumbnail; any other layout throws
				// and empties the result.
				if (count_url < 3 && ns.getText().startsWith("ul class=")) {
					count_url++;
					
					LinkTag linkTag1 = (LinkTag) ns.getChildren().elementAt(1).getChildren().elementAt(1);
					Tag imageTag1 = (Tag) ns.getChildren().elementAt(1).getChildren().elementAt(1).getChildren().elementAt(0);
					Tag imageTag2 = (Tag) ns.getChildren().elementAt(2).getChildren().elementAt(1).getChildren().elementAt(0);
					Tag imageTag3 = (Tag) ns.getChildren().elementAt(3).getChildren().elementAt(1).getChildren().elementAt(0);
					if (count_url == 1) {
						//链接地址
						bean1.setUrl(linkTag1.getLink());
						LogUtils.log("hlb", "获取到了图片:"+linkTag1.getLink());
						
						//缩略图链接地址
						bean1.setImage1(imageTag1.getAttribute("rsrc"));
						bean1.setImage2(imageTag2.getAttribute("rsrc"));
						bean1.setImage3(imageTag3.getAttribute("rsrc"));
					} else if (count_url == 2) {
						bean2.setUrl(linkTag1.getLink());
						LogUtils.log("hlb", "获取到了图片:"+linkTag1.getLink());
						
						//缩略图链接地址
						bean2.setImage1(imageTag1.getAttribute("rsrc"));
						bean2.setImage2(imageTag2.getAttribute("rsrc"));
						bean2.setImage3(imageTag3.getAttribute("rsrc"));
					} else if (count_url == 3) {
						bean3.setUrl(linkTag1.getLink());
						LogUtils.log("hlb", "获取到了图片:"+linkTag1.getLink());
						
						//缩略图链接地址
						bean3.setImage1(imageTag1.getAttribute("rsrc"));
						bean3.setImage2(imageTag2.getAttribute("rsrc"));
						bean3.setImage3(imageTag3.getAttribute("rsrc"));
					}
				}

			}

			list.add(bean1);
			list.add(bean2);
			list.add(bean3);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * 从第start个之后解析3个表情图片的超链接地址
	 */
	public List<SosoEmojiBean> parseEmoticonLinks(int start) {
		
		// Skips the first start ul nodes and reads the link of the next three. For start = 3,
		// lists 1 to 3 only raise count, and the 4th gives count 4 = start + 1 and fills bean1.
		// The 5th and 6th fill bean2 and bean3, and later lists fail both tests.
		List<SosoEmojiBean> list = new ArrayList<SosoEmojiBean>();

		SosoEmojiBean bean1 = new SosoEmojiBean();
		SosoEmojiBean bean2 = new SosoEmojiBean();
		SosoEmojiBean bean3 = new SosoEmojiBean();
		try {
			NodeFilter emotpack_list = new OrFilter(new NodeFilter[] { new HasAttributeFilter("class", "emo-tit-recall"), new HasAttributeFilter("class", "more-emo"), new HasAttributeFilter("class", "noscroll-list") });

			NodeList nl = parser.extractAllNodesThatMatch(emotpack_list);

			int count = 0;// 标记实际解析到的薯片数量
			for (int i = 0; i < nl.size(); i++) {
				Node ns = nl.elementAt(i);
				
				// 第几个起始位置开始解析表情薯片的链接地址
				if (count < start && ns.getText().startsWith("ul class=")) {
					count++;
				} else if(count < start + 3 && ns.getText().startsWith("ul class=")) {
					count++;
					
					LinkTag linkTag1 = (LinkTag) ns.getChildren().elementAt(1).getChildren().elementAt(1);
					if (count == start + 1) {
						//链接地址
						bean1.setUrl(linkTag1.getLink());
					} else if (count == start + 2) {
						bean2.setUrl(linkTag1.getLink());
					} else if (count == start + 3) {
						bean3.setUrl(linkTag1.getLink());
					}
				}

			}

			// Only beans that received a URL are returned, so fewer than three come back near the
			// end of the page; an exception in the loop still gives an empty list.
			if (bean1.getUrl() != null) {
				list.add(bean1);
			}
			if (bean2.getUrl() != null) {
				list.add(bean2);
			}
			if (bean3.getUrl() != null) {
				list.add(bean3);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * 设置被解析的字符串的真实的内容
	 * @param string
	 */
	public void setHtml(String string) {
		// Each call builds a new Parser over the string and drops the previous one; if
		// construction fails, parser keeps its earlier value.
		this.html = string;
		try {
			parser = new Parser(this.html);
			parser.setEncoding("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取表情薯片相关页面上的表情包的图片的链接地址
	 * @return
	 */
	public ArrayList<String> getLayerImageUrls() {
		// Takes the rsrc attribute of the first child of each node whose class is show-layer.
		// Unlike the bean methods, an exception midway returns the URLs gathered so far rather
		// than an empty list.
		ArrayList<String> list = new ArrayList<String>();

		try {
			NodeFilter pic_filter = new HasAttributeFilter("class", "show-layer");
			
			NodeList nl = parser.extractAllNodesThatMatch(pic_filter);
			for(int i = 0; i < nl.size(); i++) {
				Node ns = nl.elementAt(i);
				
				Tag imageTag = (Tag) ns.getChildren().elementAt(0);
				list.add(imageTag.getAttribute("rsrc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 获取更多页面上从第start个之后的5个表情薯片的相关信息：标题、几人使用、图片地址
	 * @return
	 */
	public List<SosoEmojiBean> parseMoreEmoticons(int start) {
		// Works like parseTopEmoticons but over a window: the first start items of each kind are
		// skipped and the next five fill bean1 to bean5. For start = 5, the 6th to 10th titles,
		// counts and lists go to bean1 to bean5.
		List<SosoEmojiBean> list = new ArrayList<SosoEmojiBean>();

		SosoEmojiBean bean1 = new SosoEmojiBean();
		SosoEmojiBean bean2 = new SosoEmojiBean();
		SosoEmojiBean bean3 = new SosoEmojiBean();
		SosoEmojiBean bean4 = new SosoEmojiBean();
		SosoEmojiBean bean5 = new SosoEmojiBean();
		try {
			NodeFilter emotpack_list = new OrFilter(new NodeFilter[] { new HasAttributeFilter("class", "emo-tit-recall"), new HasAttributeFilter("class", "more-emo"), new HasAttributeFilter("class", "noscroll-list") });

			NodeList nl = parser.extractAllNodesThatMatch(emotpack_list);

			int count_title = 0;// 标记实际解析到的标题数量
			int count_number = 0;// 标记实际解析到的表情使用人数数量
			int count_url = 0;// 标记实际解析到的表情图片地址数量
			for (int i = 0; i < nl.size(); i++) {
				Node ns = nl.elementAt(i);
				// 表情薯片的标题
				if (count_title < start && ns.getText().startsWith("a class=")) {
					count_title++;
				} else if(count_title < start+5 && ns.getText().startsWith("a class=")) {
					count_title++;
					
					if (count_title == start+1) {
						bean1.setTitle(ns.getChildren().elementAt(0).getText());
					} else if (count_title == start+2) {
						bean2.setTitle(ns.getChildren().elementAt(0).getText());
					} else if (count_title == start+3) {
						bean3.setTitle(ns.getChildren().elementAt(0).getText());
					} else if (count_title == start+4) {
						bean4.setTitle(ns.getChildren().elementAt(0).getText());
					} else if (count_title == start+5) {
						bean5.setTitle(ns.getChildren().elementAt(0).getText());
					}
				}

				// 几个人在用
				if (count_number < start && ns.getText().startsWith("a href=") && !ns.getText().contains("hotEmoCountClick")) {
					// Count anchors whose text contains hotEmoCountClick are left out of this
					// counter, so they shift neither the skipped items nor the filled beans;
					// parseTopEmoticons does not exclude them.
					count_number++;
				} else if(count_number < start+5 && ns.getText().startsWith("a href=") && !ns.getText().contains("hotEmoCountClick")) {
					count_number++;
					
					if (count_number == start+1) {
						bean1.setCount(ns.getChildren().elementAt(0).getText());
					} else if (count_number == start+2) {
						bean2.setCount(ns.getChildren().elementAt(0).getText());
					} else if (count_number == start+3) {
						bean3.setCount(ns.getChildren().elementAt(0).getText());
					} else if (count_number == start+4) {
						bean4.setCount(ns.getChildren().elementAt(0).getText());
					} else if (count_number == start+5) {
						bean5.setCount(ns.getChildren().elementAt(0).getText());
					}
				}

				// Uses the same fixed child positions as parseTopEmoticons. The image tags are
				// read before the bean is chosen, so every counted list, skipped ones included,
				// must have that layout or the whole call fails.
				if (count_url < start && ns.getText().startsWith("ul class=")) {
					count_url++;
				} else if(count_url < start+5 && ns.getText().startsWith("ul class=")) {
					count_url++;
					
					LinkTag linkTag1 = (LinkTag) ns.getChildren().elementAt(1).getChildren().elementAt(1);
					Tag imageTag1 = (Tag) ns.getChildren().elementAt(1).getChildren().elementAt(1).getChildren().elementAt(0);
					Tag imageTag2 = (Tag) ns.getChildren().elementAt(2).getChildren().elementAt(1).getChildren().elementAt(0);
					Tag imageTag3 = (Tag) ns.getChildren().elementAt(3).getChildren().elementAt(1).getChildren().elementAt(0);

					if (count_url == start+1) {
						//链接地址
						bean1.setUrl(linkTag1.getLink());
						
						//缩略图链接地址
						bean1.setImage1(imageTag1.getAttribute("rsrc"));
						bean1.setImage2(imageTag2.getAttribute("rsrc"));
						bean1.setImage3(imageTag3.getAttribute("rsrc"));
					} else if (count_url == start+2) {
						bean2.setUrl(linkTag1.getLink());
						
						//缩略图链接地址
						bean2.setImage1(imageTag1.getAttribute("rsrc"));
						bean2.setImage2(imageTag2.getAttribute("rsrc"));
						bean2.setImage3(imageTag3.getAttribute("rsrc"));
					} else if (count_url == start+3) {
						bean3.setUrl(linkTag1.getLink());
						
						//缩略图链接地址
						bean3.setImage1(imageTag1.getAttribute("rsrc"));
						bean3.setImage2(imageTag2.getAttribute("rsrc"));
						bean3.setImage3(imageTag3.getAttribute("rsrc"));
					} else if (count_url == start+4) {
						bean4.setUrl(linkTag1.getLink());
						
						//缩略图链接地址
						bean4.setImage1(imageTag1.getAttribute("rsrc"));
						bean4.setImage2(imageTag2.getAttribute("rsrc"));
						bean4.setImage3(imageTag3.getAttribute("rsrc"));
					} else if (count_url == start+5) {
						bean5.setUrl(linkTag1.getLink());
						
						//缩略图链接地址
						bean5.setImage1(imageTag1.getAttribute("rsrc"));
						bean5.setImage2(imageTag2.getAttribute("rsrc"));
						bean5.setImage3(imageTag3.getAttribute("rsrc"));
					}
				}
			}

			// A bean is returned only when it got a title; one with a URL but no title is dropped.
			if (bean1.getTitle() != null)
				list.add(bean1);
			if (bean2.getTitle() != null)
				list.add(bean2);
			if (bean3.getTitle() != null)
				list.add(bean3);
			if (bean4.getTitle() != null)
				list.add(bean4);
			if (bean5.getTitle() != null)
				list.add(bean5);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * 加载URL到parser中
	 * @param url
	 */
	public void loadUrl(String url) {
		// A null URL is ignored and leaves the parser on its current source.
		if (url == null)
			return;
		
		try {
			// reset and setURL need the parser built by setHtml; after this, the parse methods
			// read the page at url, with UTF-8 set again as its encoding.
			parser.reset();
            parser.setURL(url);
            parser.setEncoding("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
