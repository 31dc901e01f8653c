/*
 * Declares an empty package-private class whose instances ValueHolder's constructor requires.
 */
package com.telsalio.timeiq.dates;

class AccessToken {
}
