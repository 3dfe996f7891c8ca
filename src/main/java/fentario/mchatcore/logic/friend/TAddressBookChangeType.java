/*
 * Enum with a single constant, marking that all contacts were added.
 */
package fentario.mchatcore.logic.friend;

public enum TAddressBookChangeType
{
    FLAG_ADDRESS_BOOK_ADD_ALL_CONTACTS
}
