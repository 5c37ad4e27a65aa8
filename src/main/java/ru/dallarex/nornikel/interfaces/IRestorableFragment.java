package ru.dallarex.nornikel.interfaces;

import java.util.Map;

/**
 * all fragments which should be stored in stack of fragments and
 * automatically restored in case of application termination,
 * should implement this interface
 */
public interface IRestorableFragment {
    /**
     * this method should put all parameters in a Map of strings
     * @return Map of String-String pairs, each one holds info about fragment param
     * @throws Exception, if fragment params can not be mapped
     */
    Map<String, String> buildArgumentMap() throws Exception;

    /**
     * restore all parameters using previously stored map of String-String pairs,
     * each one holds info about fragment param
     * @param argsMap previously built map of fragment params
     * @throws Exception if fragment params can not be restored
     */
    void restoreBundleFromArgsMap(Map<String, String> argsMap) throws Exception;
}
