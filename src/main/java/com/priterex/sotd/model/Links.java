package com.priterex.sotd.model;

/**
 * The response's "links" object. The app pages nothing, so none of its members are read.
 */
public class Links {
}
