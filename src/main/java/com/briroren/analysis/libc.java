package com.briroren.analysis;

/**
 * 体质分析库c包装类
 */
public class libc {
    
    static {
        // Runs once when the class loads, before any native method can be called; if the library
        // is missing, class initialization throws UnsatisfiedLinkError.
        System.loadLibrary("analysis-jni");
    }
    
    /**          
     * 初始化类
     * @param d_sampFreq 采样率
     * @param emotion_flag true计算情志，false:不计算情志
     * @return 指针(存放整个体质分析结构体)
     */
    public static native long init(int len, double d_sampFreq, boolean emotion_flag) ;
    /**
      * 计算
      * @param ptr 类地址
      * @param ps 输入数据
      */
     public static native void compute(long ptr , char[] ps);
     
     /**
      * 读取单次波形
      * @param ptr 类地址
      * @param prr 输出数组
      * @return 返回读取的个数
      */
     public static native int readSingleWave(long ptr , double[] prr) ;
     
     /**
      * 获取错误码
      * @param ptr 类地址
      * @return 错误码
      */
     public static native int getErrorCode(long ptr);
     
     /**
      * 错误码对应的描述 
      * @param ptr 类地址
      * @return 描述
      */
     public static native String getErrorStr(long ptr);
     
     /**
      * 单次波形长度
      * @param ptr 类地址
      */
     public static native int getSingleWaveLen(long ptr);
     
     /**
      * Each getter reads a result from the pointer returned by init, so call it only after compute
      * has run on that pointer.
      */
     public static native double getSDNN(long ptr);
     public static native double getRMSSD(long ptr);  //数值特征 
     public static native double getpNN50(long ptr);  //数值特征
     public static native double getTP(long ptr);     //数值特征
     public static native double getVLF(long ptr);    //数值特征
     public static native double getLF(long ptr);     //数值特征
     public static native double getHF(long ptr);     //数值特征
     public static native double getAVNN(long ptr);
     public static native double getLFHF(long ptr);
     public static native int getnLF(long ptr);       //数值特征
     public static native int getnHF(long ptr);       //数值特征
     public static native int getRI(long ptr);//边缘特征
     public static native double getT(long ptr);//边缘特征
     public static native double getSI(long ptr);//边缘特征
     public static native int getHR(long ptr);//边缘特征
     /**
      * Frees the structure behind ptr; do not pass that pointer to any method afterwards.
      */
     public static native void release(long ptr);//释放
    
}
