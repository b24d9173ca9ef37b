/*
 * Declares a public class with no fields, methods or constructors.
 */
package com.torsadex.frame.blog.utils;

public class SimpleMailSender {
}
