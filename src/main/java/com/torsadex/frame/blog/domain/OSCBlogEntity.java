/*
 * Serializable holder for a single OSCBlog value, read and replaced through its getter and setter.
 */
package com.torsadex.frame.blog.domain;

import java.io.Serializable;

/**
 * 博客信息实体类.
 */
public class OSCBlogEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private OSCBlog blog;

	public OSCBlog getBlog() {
		return blog;
	}

	public void setBlog(OSCBlog blog) {
		this.blog = blog;
	}
}
