// Stand-in for the annotations of the maker's BLE library (not public): marks an interface whose
// methods BleInterfaceProxy turns into BLE requests.
package bleapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Remote {
}
