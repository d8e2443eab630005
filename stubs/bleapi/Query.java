// Stand-in for the annotations of the maker's BLE library (not public): marks the parameter that
// holds the request body: a String is sent as its UTF-8 bytes, any other object as JSON.
package bleapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Query {
}
