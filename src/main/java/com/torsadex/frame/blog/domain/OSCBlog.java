package com.torsadex.frame.blog.domain;

import java.io.Serializable;

/**
 * 博客信息. 由 OSCBlogEntity 持有, 所以必须可序列化.
 */
public class OSCBlog implements Serializable {

	private static final long serialVersionUID = 1L;

}
