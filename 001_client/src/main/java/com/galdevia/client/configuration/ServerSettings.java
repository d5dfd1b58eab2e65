/*
 * Empty final class with no fields or methods; it holds no settings.
 */
package com.galdevia.client.configuration;

public final class ServerSettings {

}
