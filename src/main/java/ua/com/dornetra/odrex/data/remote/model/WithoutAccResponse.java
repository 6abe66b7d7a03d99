/*
 * An empty type with no fields or methods; it carries no data.
 */
package ua.com.dornetra.odrex.data.remote.model;

public class WithoutAccResponse {
}
