/*
 * Declares an empty placeholder type with no fields or methods.
 */
package com.cy.hd_card.activity.user;

public class ServiceAgreementDialog {
}
