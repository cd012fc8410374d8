package com.gartarel.common.model;

/**
 * The item a tapped list row stands for.
 */
public class MessageItem {
}
