package com.edmodo.library.ui.search

internal interface ICandidateDataProvider {
    /***
     * 读取数据
     * @return 数据列表
     */
    fun getDataList(): List<String>?

    /***
     * 保存数据
     * @param keywords 关键字列表
     */
    fun saveDataList(keywords: List<String>?)
}
