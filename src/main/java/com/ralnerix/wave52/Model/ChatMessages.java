package com.ralnerix.wave52.Model;

/**
 * The model type ConversationAdapter's item click listener is declared with; the adapter hands a
 * row's tag over as this type.
 */
public class ChatMessages {
}
