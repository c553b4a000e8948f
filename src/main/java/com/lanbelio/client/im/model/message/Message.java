/*
 * Message model with no fields; a search screen can be started with one.
 */
package com.lanbelio.client.im.model.message;

public class Message {
}
