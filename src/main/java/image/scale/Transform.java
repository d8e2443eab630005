/*
 * Maps one size to another; TransformChain combines several.
 */
package image.scale;

/**
 * 转化器
 */
public interface Transform {
    Dimension apply(Dimension input);
}
