package com.talbebex.services.pojo;

/**
 * The FAQ part of a dictionary value; nothing reads its fields.
 */
public class Faq {
}
