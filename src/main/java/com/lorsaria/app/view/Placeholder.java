/*
 * An empty package-private class with no members or behaviour.
 */
package com.lorsaria.app.view;

class Placeholder {}
