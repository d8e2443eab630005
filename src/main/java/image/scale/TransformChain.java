/*
 * Transform that runs its added transforms in insertion order, feeding each output into the next;
 * an empty chain returns the input itself.
 */
package image.scale;

import java.util.ArrayList;
import java.util.List;

public class TransformChain implements Transform {
    private final List<Transform> transforms = new ArrayList<>();

    @Override
    public Dimension apply(Dimension input) {
        Dimension result = input;
        for (Transform transform: transforms) {
            result = transform.apply(result);
        }
        return result;
    }

    public void addTransform(Transform transform) {
        transforms.add(transform);
    }
}
