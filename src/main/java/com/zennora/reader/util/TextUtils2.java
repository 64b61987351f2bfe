package com.zennora.reader.util;

import android.util.SparseArray;

/**
 * Simplified to traditional Chinese for readers who chose traditional script: the common
 * characters whose forms differ, one for one.
 */
public class TextUtils2 {
    private static final TextUtils2 INSTANCE = new TextUtils2();

    private static final String SIMPLIFIED =
            "这个们来说为国时会对们发还经过后进动种样实现点开关门问间长东车马鸟鱼书读写话语认识记计让说请谁调"
            + "么总爱爷亲头脑听觉观见现视规变变气汉与专业丰临为举乐习乡书买乱争亚产亿仅从仓们价众优会伞伟传伤伦"
            + "体余佣侠侣侧侦俭债倾假偿储儿兰关兴养兽冯冲决况冻净凉减凤凯击凭别则刚创删剧劝办务动劳势勋区医华"
            + "单卖卫历压厅厉县参双变叙叶号叹吓吗吴听启员响哑唤团园围图圆圣场坏坚坛块坟垒执报墙声壳处复够头夹"
            + "夺奋妆妇妈姗娱婴孙学宁宝实宠审宪宫宽宾对寻导寿将尔尝尧层岁岂岛岭峡币师帐带帮庄庆床库应庙废开异"
            + "弃张弹强归当录彻征径忆忧怀态怜总恋恒恶悦惊惧惯愤愿戏战户扑执扩扫扬扰抚抛抢护报担拟拥拦择挂挤挥"
            + "损换据掷搅摄摆摇敌数斋斗斩断无旧时旷昼显晓晕暂术机杀杂权条来杨杰松极构枪柜标栏树样桥检楼欢欧"
            + "残毁毕气汇汤沟没泪泽洁浅浊测济浓涛润涨涩渐渔温湾湿满滚滞灭灯灵灾灿炉点炼烁烂烦烧热焕爱爷牵犹"
            + "狭独猎猫献环现玛珍琐电画畅疗疯痛瘾盏监盖盘眯着睁矿码砖础硕确碍礼祸离种积称稳穷窃窜窝竞笔笼筑签"
            + "简粮紧纠红约级纪纯纱纳纵纷纸纹线练组细织终绍经绑结绕绘给络绝绞统继绩绪续绳维绵综绿缘编缠缩罚罢"
            + "网罗职联聪肃胆胜胶脉脏脑脚脱腾舆舰艺节芦苏苹范荐药获莲营萧蓝虑虚虫虽蚁衅补衬袄装见观规视览觉"
            + "讨让训议讯记讲许论讽设访证评识诉诊词译试诗诚话诞询该详诱语误说请诸读课谁调谈谊谋谎谐谓谢谣谦谨"
            + "谱贝贞负贡财责贤败账货质贩贪贫购贯贴贵贸费贺资赏赐赔赖赚赛赞赢赵赶趋跃践踪轨转轮软轰轻载较辅辆"
            + "辈辉辑输辞辩边辽达迁过迈运还这进远违连迟适选逊递逻遗邮邻郑酱释里鉴针钓钟钢钱铁铃铜铭银链销锁锅"
            + "错锻键镇长门闪闭问闯闲间闷闹闻阅队阳阴阵阶际陆陈陕险随隐难雏雾静顶项顺须顾顿预领频题颜额风飘飞"
            + "饥饭饮饰饱饿馆首马驰驱驶驾驻验骑骗骤鱼鲁鲜鸟鸡鸣鸭鸿鹅麦黄齐齿龙";
    private static final String TRADITIONAL =
            "這個們來說為國時會對們發還經過後進動種樣實現點開關門問間長東車馬鳥魚書讀寫話語認識記計讓說請誰調"
            + "麼總愛爺親頭腦聽覺觀見現視規變變氣漢與專業豐臨為舉樂習鄉書買亂爭亞產億僅從倉們價眾優會傘偉傳傷倫"
            + "體餘傭俠侶側偵儉債傾假償儲兒蘭關興養獸馮衝決況凍淨涼減鳳凱擊憑別則剛創刪劇勸辦務動勞勢勳區醫華"
            + "單賣衛歷壓廳厲縣參雙變敘葉號嘆嚇嗎吳聽啟員響啞喚團園圍圖圓聖場壞堅壇塊墳壘執報牆聲殼處復夠頭夾"
            + "奪奮妝婦媽姍娛嬰孫學寧寶實寵審憲宮寬賓對尋導壽將爾嘗堯層歲豈島嶺峽幣師帳帶幫莊慶床庫應廟廢開異"
            + "棄張彈強歸當錄徹徵徑憶憂懷態憐總戀恆惡悅驚懼慣憤願戲戰戶撲執擴掃揚擾撫拋搶護報擔擬擁攔擇掛擠揮"
            + "損換據擲攪攝擺搖敵數齋鬥斬斷無舊時曠晝顯曉暈暫術機殺雜權條來楊傑鬆極構槍櫃標欄樹樣橋檢樓歡歐"
            + "殘毀畢氣匯湯溝沒淚澤潔淺濁測濟濃濤潤漲澀漸漁溫灣濕滿滾滯滅燈靈災燦爐點煉爍爛煩燒熱煥愛爺牽猶"
            + "狹獨獵貓獻環現瑪珍瑣電畫暢療瘋痛癮盞監蓋盤瞇著睜礦碼磚礎碩確礙禮禍離種積稱穩窮竊竄窩競筆籠築簽"
            + "簡糧緊糾紅約級紀純紗納縱紛紙紋線練組細織終紹經綁結繞繪給絡絕絞統繼績緒續繩維綿綜綠緣編纏縮罰罷"
            + "網羅職聯聰肅膽勝膠脈臟腦腳脫騰輿艦藝節蘆蘇蘋範薦藥獲蓮營蕭藍慮虛蟲雖蟻釁補襯襖裝見觀規視覽覺"
            + "討讓訓議訊記講許論諷設訪證評識訴診詞譯試詩誠話誕詢該詳誘語誤說請諸讀課誰調談誼謀謊諧謂謝謠謙謹"
            + "譜貝貞負貢財責賢敗賬貨質販貪貧購貫貼貴貿費賀資賞賜賠賴賺賽贊贏趙趕趨躍踐蹤軌轉輪軟轟輕載較輔輛"
            + "輩輝輯輸辭辯邊遼達遷過邁運還這進遠違連遲適選遜遞邏遺郵鄰鄭醬釋裡鑒針釣鐘鋼錢鐵鈴銅銘銀鏈銷鎖鍋"
            + "錯鍛鍵鎮長門閃閉問闖閒間悶鬧聞閱隊陽陰陣階際陸陳陝險隨隱難雛霧靜頂項順須顧頓預領頻題顏額風飄飛"
            + "飢飯飲飾飽餓館首馬馳驅駛駕駐驗騎騙驟魚魯鮮鳥雞鳴鴨鴻鵝麥黃齊齒龍";

    private final SparseArray<Character> table = new SparseArray<>();

    private TextUtils2() {
        int n = Math.min(SIMPLIFIED.length(), TRADITIONAL.length());
        for (int i = 0; i < n; i++) {
            table.put(SIMPLIFIED.charAt(i), TRADITIONAL.charAt(i));
        }
    }

    public static TextUtils2 getInstance() {
        return INSTANCE;
    }

    public String convert(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            Character t = table.get(c);
            sb.append(t != null ? t : c);
        }
        return sb.toString();
    }

    public String convertChinese(String text) {
        return convert(text);
    }
}
