/*
 * Declares SettingsEvent as an empty public class with no members.
 */
package app.holder;

public class SettingsEvent {

}
