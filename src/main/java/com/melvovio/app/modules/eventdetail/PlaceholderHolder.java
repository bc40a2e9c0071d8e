/*
 * Package-private class with no fields or methods.
 */
package com.melvovio.app.modules.eventdetail;

class PlaceholderHolder {
}
