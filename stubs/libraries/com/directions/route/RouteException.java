// Stand-in for the directions library's RouteException: why a route could not be found.
package com.directions.route;

public class RouteException extends Exception {
    public RouteException(String message) {
        super(message);
    }
}
