// Stand-in for Facebook's GameRequestContent (the SDK is not served here): what a game request asks.
package com.facebook.share.model;

/**
 * Keeps message and filter in public fields, where the SDK class exposes getters.
 */
public final class GameRequestContent {
    public enum Filters {
        APP_NON_USERS
    }

    public final String message;
    public final Filters filters;

    GameRequestContent(String message, Filters filters) {
        this.message = message;
        this.filters = filters;
    }

    public static class Builder {
        private String message;
        private Filters filters;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message, filters);
        }
    }
}
