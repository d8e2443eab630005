/*
 * Maps each ShaderVariable.Type ordinal to a case number: ATTRIB to 1 and UNIFORM to 2, with any
 * other constant left at 0.
 */
package shader;

/**
 * 着色器类型切换地图
 */
public final class ShaderTypeSwitchMap {
    public static final int[] $SwitchMap$shader$ShaderVariable$Type = new int[ShaderVariable.Type.values().length];

    static {
        $SwitchMap$shader$ShaderVariable$Type[ShaderVariable.Type.ATTRIB.ordinal()] = 1;
        $SwitchMap$shader$ShaderVariable$Type[ShaderVariable.Type.UNIFORM.ordinal()] = 2;
    }
}
