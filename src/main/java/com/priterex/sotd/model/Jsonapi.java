package com.priterex.sotd.model;

/**
 * The response's "jsonapi" object. None of its members are read.
 */
public class Jsonapi {
}
