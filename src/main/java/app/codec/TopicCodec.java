package app.codec;

import java.util.List;

/**
 * 主题编解码器接口
 */
public interface TopicCodec {
    /**
     * 编码主题列表为字符串
     *
     * @param topics 主题列表
     * @return 编码后的字符串
     */
    String encode(List<String> topics);

    /**
     * 从字符串解码主题列表
     *
     * @param encoded 编码的字符串
     * @return 主题列表
     */
    List<String> decode(String encoded);
}
