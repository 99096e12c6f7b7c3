/*
 * Generic list payload: results holds a count, rows the typed array.
 */
package com.cy.hd_card.entity;

public class ArrayResponse<T> {
    public int results;
    public T[] rows;
}
