package com.lanrania.moduledev;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int junk_aadqzbk = 0x7f070208;

    public static int junk_acohrkj = 0x7f070209;

    public static int junk_afhnkek = 0x7f07020a;

    public static int junk_aiqeqrb = 0x7f07020b;

    public static int junk_alevvuc = 0x7f07020c;

    public static int junk_amgzyld = 0x7f07020d;

    public static int junk_amxlmd = 0x7f07020e;

    public static int junk_aospjkf = 0x7f07020f;

    public static int junk_aphhgle = 0x7f070210;

    public static int junk_atuyvbh = 0x7f070211;

    public static int junk_awpbicc = 0x7f070212;

    public static int junk_bamhqmd = 0x7f070213;

    public static int junk_bbtwvgi = 0x7f070214;

    public static int junk_bdryejc = 0x7f070215;

    public static int junk_bgnryhc = 0x7f070216;

    public static int junk_bgvzplh = 0x7f070217;

    public static int junk_biwkwxk = 0x7f070218;

    public static int junk_brciqwg = 0x7f070219;

    public static int junk_buubytb = 0x7f07021a;

    public static int junk_bxacnb = 0x7f07021b;

    public static int junk_bztjymc = 0x7f07021c;

    public static int junk_cdegloe = 0x7f07021d;

    public static int junk_ckujywb = 0x7f07021e;

    public static int junk_cmgvdlf = 0x7f07021f;

    public static int junk_cprpogj = 0x7f070220;

    public static int junk_crwkkqb = 0x7f070221;

    public static int junk_ctdjswc = 0x7f070222;

    public static int junk_cyfeznb = 0x7f070223;

    public static int junk_cynoahb = 0x7f070224;

    public static int junk_dbhuggl = 0x7f070225;

    public static int junk_ddlquc = 0x7f070226;

    public static int junk_dessvf = 0x7f070227;

    public static int junk_dfkvsne = 0x7f070228;

    public static int junk_dhjggz = 0x7f070229;

    public static int junk_dhydmgg = 0x7f07022a;

    public static int junk_diaogwj = 0x7f07022b;

    public static int junk_diojkfe = 0x7f07022c;

    public static int junk_dlaukri = 0x7f07022d;

    public static int junk_dnxfapb = 0x7f07022e;

    public static int junk_dovoiqd = 0x7f07022f;

    public static int junk_dpawrp = 0x7f070230;

    public static int junk_dsjousd = 0x7f070231;

    public static int junk_dtwnede = 0x7f070232;

    public static int junk_dwunsyk = 0x7f070233;

    public static int junk_dzesuqi = 0x7f070234;

    public static int junk_eczqope = 0x7f070235;

    public static int junk_eglgiae = 0x7f070236;

    public static int junk_empuavd = 0x7f070237;

    public static int junk_enmbni = 0x7f070238;

    public static int junk_epsxrsf = 0x7f070239;

    public static int junk_erqqnpi = 0x7f07023a;

    public static int junk_etlncki = 0x7f07023b;

    public static int junk_euegkai = 0x7f07023c;

    public static int junk_ewjwedc = 0x7f07023d;

    public static int junk_ezkbbhe = 0x7f07023e;

    public static int junk_fanpkte = 0x7f07023f;

    public static int junk_fcckcze = 0x7f070240;

    public static int junk_fdfmlyi = 0x7f070241;

    public static int junk_ffbokng = 0x7f070242;

    public static int junk_fgtnrse = 0x7f070243;

    public static int junk_fgutdfl = 0x7f070244;

    public static int junk_fovfvh = 0x7f070245;

    public static int junk_fpkxfub = 0x7f070246;

    public static int junk_fqcjeke = 0x7f070247;

    public static int junk_ftqvhwe = 0x7f070248;

    public static int junk_fvxoifb = 0x7f070249;

    public static int junk_fzlzame = 0x7f07024a;

    public static int junk_gcxcse = 0x7f07024b;

    public static int junk_ggcwoch = 0x7f07024c;

    public static int junk_gifenzd = 0x7f07024d;

    public static int junk_gjowjje = 0x7f07024e;

    public static int junk_gtfzovh = 0x7f07024f;

    public static int junk_gwsjyrh = 0x7f070250;

    public static int junk_hankhoh = 0x7f070251;

    public static int junk_hanthuf = 0x7f070252;

    public static int junk_hbcuhmj = 0x7f070253;

    public static int junk_hdnxpkb = 0x7f070254;

    public static int junk_hhnokq = 0x7f070255;

    public static int junk_hpzoxph = 0x7f070256;

    public static int junk_hqwbvjf = 0x7f070257;

    public static int junk_hrukpni = 0x7f070258;

    public static int junk_hueasnf = 0x7f070259;

    public static int junk_hvurcoj = 0x7f07025a;

    public static int junk_hywnxhd = 0x7f07025b;

    public static int junk_hzxfkal = 0x7f07025c;

    public static int junk_ibizgag = 0x7f07025d;

    public static int junk_ibotpsi = 0x7f07025e;

    public static int junk_icyaoji = 0x7f07025f;

    public static int junk_igutjfi = 0x7f070260;

    public static int junk_iiurzod = 0x7f070261;

    public static int junk_ikkpbqj = 0x7f070262;

    public static int junk_imapcdd = 0x7f070263;

    public static int junk_imgckyj = 0x7f070264;

    public static int junk_indkfjb = 0x7f070265;

    public static int junk_iohmol = 0x7f070266;

    public static int junk_ipzkyaf = 0x7f070267;

    public static int junk_iqedfsb = 0x7f070268;

    public static int junk_irslnxf = 0x7f070269;

    public static int junk_iyqeckk = 0x7f07026a;

    public static int junk_jcjljy = 0x7f07026b;

    public static int junk_jgbultd = 0x7f07026c;

    public static int junk_jgjhzbg = 0x7f07026d;

    public static int junk_jirrqie = 0x7f07026e;

    public static int junk_jqbnumg = 0x7f07026f;

    public static int junk_jrmeit = 0x7f070270;

    public static int junk_jsewefc = 0x7f070271;

    public static int junk_jslhbth = 0x7f070272;

    public static int junk_jzmtnei = 0x7f070273;

    public static int junk_kbeapqc = 0x7f070274;

    public static int junk_kcaexxd = 0x7f070275;

    public static int junk_kcptjee = 0x7f070276;

    public static int junk_kdlichk = 0x7f070277;

    public static int junk_klzbwbf = 0x7f070278;

    public static int junk_kmmvvzc = 0x7f070279;

    public static int junk_konjejj = 0x7f07027a;

    public static int junk_ktyggvc = 0x7f07027b;

    public static int junk_kvhdiv = 0x7f07027c;

    public static int junk_kvjogg = 0x7f07027d;

    public static int junk_kweikgc = 0x7f07027e;

    public static int junk_kwqunpd = 0x7f07027f;

    public static int junk_kxsiwab = 0x7f070280;

    public static int junk_kyoxnbj = 0x7f070281;

    public static int junk_kzldbfh = 0x7f070282;

    public static int junk_lbdtdlc = 0x7f070283;

    public static int junk_lbjfngd = 0x7f070284;

    public static int junk_lbykjhg = 0x7f070285;

    public static int junk_lcotspk = 0x7f070286;

    public static int junk_lcswbwh = 0x7f070287;

    public static int junk_lfwomnl = 0x7f070288;

    public static int junk_lhxmnjk = 0x7f070289;

    public static int junk_licpdxc = 0x7f07028a;

    public static int junk_lljnfbe = 0x7f07028b;

    public static int junk_lpmxlcl = 0x7f07028c;

    public static int junk_lqoqqu = 0x7f07028d;

    public static int junk_lsknhzh = 0x7f07028e;

    public static int junk_lwljirg = 0x7f07028f;

    public static int junk_lzmupwi = 0x7f070290;

    public static int junk_mbrdzcf = 0x7f070291;

    public static int junk_mbxsued = 0x7f070292;

    public static int junk_mcasvlj = 0x7f070293;

    public static int junk_mddahwd = 0x7f070294;

    public static int junk_mebdwig = 0x7f070295;

    public static int junk_mfaqzzj = 0x7f070296;

    public static int junk_mgmqmyf = 0x7f070297;

    public static int junk_mhrdrrf = 0x7f070298;

    public static int junk_mipxiqh = 0x7f070299;

    public static int junk_mjyxoih = 0x7f07029a;

    public static int junk_mlfmgnd = 0x7f07029b;

    public static int junk_mndsobc = 0x7f07029c;

    public static int junk_mqdnheh = 0x7f07029d;

    public static int junk_mrroosg = 0x7f07029e;

    public static int junk_mswtroc = 0x7f07029f;

    public static int junk_muomntk = 0x7f0702a0;

    public static int junk_mvfxcgb = 0x7f0702a1;

    public static int junk_mvwjfdk = 0x7f0702a2;

    public static int junk_mxecuxi = 0x7f0702a3;

    public static int junk_mynvfml = 0x7f0702a4;

    public static int junk_mytcokc = 0x7f0702a5;

    public static int junk_ncaikgh = 0x7f0702a6;

    public static int junk_ndokdgk = 0x7f0702a7;

    public static int junk_nfmfxsj = 0x7f0702a8;

    public static int junk_njifncd = 0x7f0702a9;

    public static int junk_nkegfec = 0x7f0702aa;

    public static int junk_nkzjzfk = 0x7f0702ab;

    public static int junk_nmdkivj = 0x7f0702ac;

    public static int junk_nmnffic = 0x7f0702ad;

    public static int junk_nndetdh = 0x7f0702ae;

    public static int junk_nnfpkxe = 0x7f0702af;

    public static int junk_nptqlci = 0x7f0702b0;

    public static int junk_nqufash = 0x7f0702b1;

    public static int junk_nrugikg = 0x7f0702b2;

    public static int junk_nsxemrc = 0x7f0702b3;

    public static int junk_ntcgoej = 0x7f0702b4;

    public static int junk_nuuexzg = 0x7f0702b5;

    public static int junk_nvcklzf = 0x7f0702b6;

    public static int junk_nvkfeqg = 0x7f0702b7;

    public static int junk_nxpearj = 0x7f0702b8;

    public static int junk_oddeoj = 0x7f0702b9;

    public static int junk_ojzjwuh = 0x7f0702ba;

    public static int junk_olvnudl = 0x7f0702bb;

    public static int junk_oriaghh = 0x7f0702bc;

    public static int junk_ovrrgmb = 0x7f0702bd;

    public static int junk_owehpli = 0x7f0702be;

    public static int junk_owkchx = 0x7f0702bf;

    public static int junk_ozqmfjd = 0x7f0702c0;

    public static int junk_phjfxvi = 0x7f0702c1;

    public static int junk_plepfuk = 0x7f0702c2;

    public static int junk_pmaleqe = 0x7f0702c3;

    public static int junk_pmpzxtf = 0x7f0702c4;

    public static int junk_pmrlhij = 0x7f0702c5;

    public static int junk_pnelrs = 0x7f0702c6;

    public static int junk_pprdssc = 0x7f0702c7;

    public static int junk_psgrjud = 0x7f0702c8;

    public static int junk_pswavil = 0x7f0702c9;

    public static int junk_ptpjqzk = 0x7f0702ca;

    public static int junk_qhczvnh = 0x7f0702cb;

    public static int junk_qjyzcbl = 0x7f0702cc;

    public static int junk_qnulbcb = 0x7f0702cd;

    public static int junk_qodajtg = 0x7f0702ce;

    public static int junk_qokmdxb = 0x7f0702cf;

    public static int junk_rbkmtll = 0x7f0702d0;

    public static int junk_rdvrln = 0x7f0702d1;

    public static int junk_rebxddb = 0x7f0702d2;

    public static int junk_rejjvmh = 0x7f0702d3;

    public static int junk_rizojik = 0x7f0702d4;

    public static int junk_rlhysjl = 0x7f0702d5;

    public static int junk_rmebakl = 0x7f0702d6;

    public static int junk_rmwlgib = 0x7f0702d7;

    public static int junk_rozqord = 0x7f0702d8;

    public static int junk_rqrsevf = 0x7f0702d9;

    public static int junk_rsmjgmi = 0x7f0702da;

    public static int junk_rtfjewk = 0x7f0702db;

    public static int junk_rvjfya = 0x7f0702dc;

    public static int junk_rwidgui = 0x7f0702dd;

    public static int junk_rykplck = 0x7f0702de;

    public static int junk_safamtj = 0x7f0702df;

    public static int junk_sbbafue = 0x7f0702e0;

    public static int junk_sfhjdyd = 0x7f0702e1;

    public static int junk_sgzoxff = 0x7f0702e2;

    public static int junk_sifbixh = 0x7f0702e3;

    public static int junk_sinntyh = 0x7f0702e4;

    public static int junk_slbndwf = 0x7f0702e5;

    public static int junk_sriqrve = 0x7f0702e6;

    public static int junk_ssihlfg = 0x7f0702e7;

    public static int junk_sumhctc = 0x7f0702e8;

    public static int junk_swiabog = 0x7f0702e9;

    public static int junk_sxmysdi = 0x7f0702ea;

    public static int junk_sxqalvk = 0x7f0702eb;

    public static int junk_syqnalg = 0x7f0702ec;

    public static int junk_szmnsti = 0x7f0702ed;

    public static int junk_tbdeflk = 0x7f0702ee;

    public static int junk_tbebsef = 0x7f0702ef;

    public static int junk_tbhtsah = 0x7f0702f0;

    public static int junk_tdjwdoi = 0x7f0702f1;

    public static int junk_tdltxbb = 0x7f0702f2;

    public static int junk_tebzozi = 0x7f0702f3;

    public static int junk_tecxocg = 0x7f0702f4;

    public static int junk_tgkzgeb = 0x7f0702f5;

    public static int junk_thuqknj = 0x7f0702f6;

    public static int junk_tipgleg = 0x7f0702f7;

    public static int junk_tjuqvjg = 0x7f0702f8;

    public static int junk_tpyaxo = 0x7f0702f9;

    public static int junk_tqwlice = 0x7f0702fa;

    public static int junk_ttvdbel = 0x7f0702fb;

    public static int junk_twgbcxg = 0x7f0702fc;

    public static int junk_ugiejyc = 0x7f0702fd;

    public static int junk_umhebif = 0x7f0702fe;

    public static int junk_uofpwsk = 0x7f0702ff;

    public static int junk_uranabd = 0x7f070300;

    public static int junk_urdhqak = 0x7f070301;

    public static int junk_uvnnlw = 0x7f070302;

    public static int junk_uwreoaj = 0x7f070303;

    public static int junk_vaprafj = 0x7f070304;

    public static int junk_viidmhi = 0x7f070305;

    public static int junk_viwqduj = 0x7f070306;

    public static int junk_viymmug = 0x7f070307;

    public static int junk_vpvodkh = 0x7f070308;

    public static int junk_vsherpf = 0x7f070309;

    public static int junk_vsysnye = 0x7f07030a;

    public static int junk_vweothf = 0x7f07030b;

    public static int junk_vxhkgkd = 0x7f07030c;

    public static int junk_wcndgnk = 0x7f07030d;

    public static int junk_wfbsqnc = 0x7f07030e;

    public static int junk_wfviclb = 0x7f07030f;

    public static int junk_whojdzb = 0x7f070310;

    public static int junk_wmebrdj = 0x7f070311;

    public static int junk_wsajwxj = 0x7f070312;

    public static int junk_wsspbge = 0x7f070313;

    public static int junk_wuinzhl = 0x7f070314;

    public static int junk_xcnqwob = 0x7f070315;

    public static int junk_xguhure = 0x7f070316;

    public static int junk_xkhhqmk = 0x7f070317;

    public static int junk_xskqaid = 0x7f070318;

    public static int junk_xszqfgf = 0x7f070319;

    public static int junk_xwqtecj = 0x7f07031a;

    public static int junk_xxdhtof = 0x7f07031b;

    public static int junk_xxsezdf = 0x7f07031c;

    public static int junk_xyexoqf = 0x7f07031d;

    public static int junk_xzafcdg = 0x7f07031e;

    public static int junk_ycjxgqk = 0x7f07031f;

    public static int junk_ydiudfd = 0x7f070320;

    public static int junk_yecvzr = 0x7f070321;

    public static int junk_yewbjrk = 0x7f070322;

    public static int junk_ykesgmf = 0x7f070323;

    public static int junk_ypfsik = 0x7f070324;

    public static int junk_ysxsdac = 0x7f070325;

    public static int junk_ytcdypc = 0x7f070326;

    public static int junk_yynhnii = 0x7f070327;

    public static int junk_zctrdjh = 0x7f070328;

    public static int junk_zdbpdpj = 0x7f070329;

    public static int junk_zepkfyb = 0x7f07032a;

    public static int junk_zmurqpg = 0x7f07032b;

    public static int junk_znzlsad = 0x7f07032c;

    public static int junk_zoojkm = 0x7f07032d;

    public static int junk_zqflshj = 0x7f07032e;

    public static int junk_zqvebvb = 0x7f07032f;

    public static int junk_zsrecbi = 0x7f070330;

    public static int junk_zxddtyg = 0x7f070331;

    public static int junk_zxsmzvg = 0x7f070332;

    public static int junk_zzvbjok = 0x7f070333;
  }

  public static final class id {
    private id() {}

    public static int tv_text_acwwx = 0x7f0803a5;

    public static int tv_text_aeljs = 0x7f0803a6;

    public static int tv_text_aomdq = 0x7f0803a7;

    public static int tv_text_bahwk = 0x7f0803a8;

    public static int tv_text_cbgih = 0x7f0803a9;

    public static int tv_text_cycsz = 0x7f0803aa;

    public static int tv_text_daaqe = 0x7f0803ab;

    public static int tv_text_dbfep = 0x7f0803ac;

    public static int tv_text_dtccg = 0x7f0803ad;

    public static int tv_text_dzxud = 0x7f0803ae;

    public static int tv_text_ebqvp = 0x7f0803af;

    public static int tv_text_eofxc = 0x7f0803b0;

    public static int tv_text_ezffe = 0x7f0803b1;

    public static int tv_text_faxmy = 0x7f0803b2;

    public static int tv_text_fijkc = 0x7f0803b3;

    public static int tv_text_fikbx = 0x7f0803b4;

    public static int tv_text_ftchm = 0x7f0803b5;

    public static int tv_text_fuzsp = 0x7f0803b6;

    public static int tv_text_gaqnb = 0x7f0803b7;

    public static int tv_text_gcbni = 0x7f0803b8;

    public static int tv_text_giqbz = 0x7f0803b9;

    public static int tv_text_gnncv = 0x7f0803ba;

    public static int tv_text_gxqnn = 0x7f0803bb;

    public static int tv_text_haajj = 0x7f0803bc;

    public static int tv_text_hewld = 0x7f0803bd;

    public static int tv_text_hicuu = 0x7f0803be;

    public static int tv_text_hxjxw = 0x7f0803bf;

    public static int tv_text_icymz = 0x7f0803c0;

    public static int tv_text_iomcu = 0x7f0803c1;

    public static int tv_text_iqepm = 0x7f0803c2;

    public static int tv_text_jbcdk = 0x7f0803c3;

    public static int tv_text_jcqjk = 0x7f0803c4;

    public static int tv_text_jmele = 0x7f0803c5;

    public static int tv_text_jmohh = 0x7f0803c6;

    public static int tv_text_jmuuj = 0x7f0803c7;

    public static int tv_text_kdohr = 0x7f0803c8;

    public static int tv_text_kgisl = 0x7f0803c9;

    public static int tv_text_kiesv = 0x7f0803ca;

    public static int tv_text_kkqvr = 0x7f0803cb;

    public static int tv_text_kkuof = 0x7f0803cc;

    public static int tv_text_konkh = 0x7f0803cd;

    public static int tv_text_kuhtu = 0x7f0803ce;

    public static int tv_text_ldzvv = 0x7f0803cf;

    public static int tv_text_lfzec = 0x7f0803d0;

    public static int tv_text_lovsh = 0x7f0803d1;

    public static int tv_text_lwobm = 0x7f0803d2;

    public static int tv_text_mgzck = 0x7f0803d3;

    public static int tv_text_moeiv = 0x7f0803d4;

    public static int tv_text_msrod = 0x7f0803d5;

    public static int tv_text_mwbtm = 0x7f0803d6;

    public static int tv_text_mwiow = 0x7f0803d7;

    public static int tv_text_mwoeh = 0x7f0803d8;

    public static int tv_text_mwroo = 0x7f0803d9;

    public static int tv_text_nwtpl = 0x7f0803da;

    public static int tv_text_nznmm = 0x7f0803db;

    public static int tv_text_oprdk = 0x7f0803dc;

    public static int tv_text_oqvvo = 0x7f0803dd;

    public static int tv_text_otatw = 0x7f0803de;

    public static int tv_text_pcxru = 0x7f0803df;

    public static int tv_text_pdfca = 0x7f0803e0;

    public static int tv_text_pwzhb = 0x7f0803e1;

    public static int tv_text_qhapk = 0x7f0803e2;

    public static int tv_text_qklok = 0x7f0803e3;

    public static int tv_text_rqzix = 0x7f0803e4;

    public static int tv_text_spkmg = 0x7f0803e5;

    public static int tv_text_svcvp = 0x7f0803e6;

    public static int tv_text_tcxbe = 0x7f0803e7;

    public static int tv_text_ufqpd = 0x7f0803e8;

    public static int tv_text_uhapm = 0x7f0803e9;

    public static int tv_text_unnae = 0x7f0803ea;

    public static int tv_text_upyrm = 0x7f0803eb;

    public static int tv_text_usvod = 0x7f0803ec;

    public static int tv_text_vglub = 0x7f0803ed;

    public static int tv_text_vpxxq = 0x7f0803ee;

    public static int tv_text_vsypv = 0x7f0803ef;

    public static int tv_text_vvvnx = 0x7f0803f0;

    public static int tv_text_wctii = 0x7f0803f1;

    public static int tv_text_wdvth = 0x7f0803f2;

    public static int tv_text_wgevt = 0x7f0803f3;

    public static int tv_text_wtakr = 0x7f0803f4;

    public static int tv_text_xolcj = 0x7f0803f5;

    public static int tv_text_xsaxf = 0x7f0803f6;

    public static int tv_text_xufag = 0x7f0803f7;

    public static int tv_text_ydnvm = 0x7f0803f8;

    public static int tv_text_ykgwm = 0x7f0803f9;

    public static int tv_text_ykprt = 0x7f0803fa;

    public static int tv_text_yptkr = 0x7f0803fb;

    public static int tv_text_yuwyr = 0x7f0803fc;

    public static int tv_text_zbfxa = 0x7f0803fd;

    public static int tv_text_zljwg = 0x7f0803fe;
  }

  public static final class layout {
    private layout() {}

    public static int junk_com_yqk_usbdisktool_ui_alhxae_activity_eieyga = 0x7f0b005a;

    public static int junk_com_yqk_usbdisktool_ui_alhxae_activity_pycezc = 0x7f0b005b;

    public static int junk_com_yqk_usbdisktool_ui_alhxae_activity_sjckmb = 0x7f0b005c;

    public static int junk_com_yqk_usbdisktool_ui_axaakd_activity_cdjlnc = 0x7f0b005d;

    public static int junk_com_yqk_usbdisktool_ui_axaakd_activity_itgxxa = 0x7f0b005e;

    public static int junk_com_yqk_usbdisktool_ui_axaakd_activity_xunlub = 0x7f0b005f;

    public static int junk_com_yqk_usbdisktool_ui_aymzgl_activity_aowxmc = 0x7f0b0060;

    public static int junk_com_yqk_usbdisktool_ui_aymzgl_activity_askmfa = 0x7f0b0061;

    public static int junk_com_yqk_usbdisktool_ui_aymzgl_activity_rdljdb = 0x7f0b0062;

    public static int junk_com_yqk_usbdisktool_ui_bgcigs_activity_aooayb = 0x7f0b0063;

    public static int junk_com_yqk_usbdisktool_ui_bgcigs_activity_kkomra = 0x7f0b0064;

    public static int junk_com_yqk_usbdisktool_ui_bgcigs_activity_ngungc = 0x7f0b0065;

    public static int junk_com_yqk_usbdisktool_ui_cemaux_activity_amaqbb = 0x7f0b0066;

    public static int junk_com_yqk_usbdisktool_ui_cemaux_activity_jqsykc = 0x7f0b0067;

    public static int junk_com_yqk_usbdisktool_ui_cemaux_activity_xkieda = 0x7f0b0068;

    public static int junk_com_yqk_usbdisktool_ui_etaapdb_activity_jydhmb = 0x7f0b0069;

    public static int junk_com_yqk_usbdisktool_ui_etaapdb_activity_opcvlc = 0x7f0b006a;

    public static int junk_com_yqk_usbdisktool_ui_etaapdb_activity_yvsrva = 0x7f0b006b;

    public static int junk_com_yqk_usbdisktool_ui_fbzsmab_activity_ddbgfc = 0x7f0b006c;

    public static int junk_com_yqk_usbdisktool_ui_fbzsmab_activity_iwrudb = 0x7f0b006d;

    public static int junk_com_yqk_usbdisktool_ui_fbzsmab_activity_pxxgba = 0x7f0b006e;

    public static int junk_com_yqk_usbdisktool_ui_fjlodj_activity_feszmc = 0x7f0b006f;

    public static int junk_com_yqk_usbdisktool_ui_fjlodj_activity_hwsjna = 0x7f0b0070;

    public static int junk_com_yqk_usbdisktool_ui_fjlodj_activity_igcgrb = 0x7f0b0071;

    public static int junk_com_yqk_usbdisktool_ui_fpltqf_activity_atqwda = 0x7f0b0072;

    public static int junk_com_yqk_usbdisktool_ui_fpltqf_activity_ktvosb = 0x7f0b0073;

    public static int junk_com_yqk_usbdisktool_ui_fpltqf_activity_tihqtc = 0x7f0b0074;

    public static int junk_com_yqk_usbdisktool_ui_ftwtub_activity_oaqywb = 0x7f0b0075;

    public static int junk_com_yqk_usbdisktool_ui_ftwtub_activity_rionia = 0x7f0b0076;

    public static int junk_com_yqk_usbdisktool_ui_ftwtub_activity_sdmyxc = 0x7f0b0077;

    public static int junk_com_yqk_usbdisktool_ui_fueowk_activity_hxwtza = 0x7f0b0078;

    public static int junk_com_yqk_usbdisktool_ui_fueowk_activity_ogrbgc = 0x7f0b0079;

    public static int junk_com_yqk_usbdisktool_ui_fueowk_activity_rhblmb = 0x7f0b007a;

    public static int junk_com_yqk_usbdisktool_ui_iczeecb_activity_bckppb = 0x7f0b007b;

    public static int junk_com_yqk_usbdisktool_ui_iczeecb_activity_njvyoc = 0x7f0b007c;

    public static int junk_com_yqk_usbdisktool_ui_iczeecb_activity_nryhza = 0x7f0b007d;

    public static int junk_com_yqk_usbdisktool_ui_iftpgi_activity_ljnkkb = 0x7f0b007e;

    public static int junk_com_yqk_usbdisktool_ui_iftpgi_activity_mwuija = 0x7f0b007f;

    public static int junk_com_yqk_usbdisktool_ui_iftpgi_activity_skujfc = 0x7f0b0080;

    public static int junk_com_yqk_usbdisktool_ui_mdofja_activity_gbfqqa = 0x7f0b0081;

    public static int junk_com_yqk_usbdisktool_ui_mdofja_activity_iyflcc = 0x7f0b0082;

    public static int junk_com_yqk_usbdisktool_ui_mdofja_activity_yawweb = 0x7f0b0083;

    public static int junk_com_yqk_usbdisktool_ui_nfdbqq_activity_khpozc = 0x7f0b0084;

    public static int junk_com_yqk_usbdisktool_ui_nfdbqq_activity_pgjxqb = 0x7f0b0085;

    public static int junk_com_yqk_usbdisktool_ui_nfdbqq_activity_whlora = 0x7f0b0086;

    public static int junk_com_yqk_usbdisktool_ui_ouqmuz_activity_gsvxmb = 0x7f0b0087;

    public static int junk_com_yqk_usbdisktool_ui_ouqmuz_activity_kuvpqa = 0x7f0b0088;

    public static int junk_com_yqk_usbdisktool_ui_ouqmuz_activity_vrjryc = 0x7f0b0089;

    public static int junk_com_yqk_usbdisktool_ui_pqzilc_activity_eaeyoa = 0x7f0b008a;

    public static int junk_com_yqk_usbdisktool_ui_pqzilc_activity_fovmsc = 0x7f0b008b;

    public static int junk_com_yqk_usbdisktool_ui_pqzilc_activity_jcahrb = 0x7f0b008c;

    public static int junk_com_yqk_usbdisktool_ui_qphfbv_activity_afebab = 0x7f0b008d;

    public static int junk_com_yqk_usbdisktool_ui_qphfbv_activity_gfpsuc = 0x7f0b008e;

    public static int junk_com_yqk_usbdisktool_ui_qphfbv_activity_srojda = 0x7f0b008f;

    public static int junk_com_yqk_usbdisktool_ui_riftjbb_activity_bzjdga = 0x7f0b0090;

    public static int junk_com_yqk_usbdisktool_ui_riftjbb_activity_lgyjob = 0x7f0b0091;

    public static int junk_com_yqk_usbdisktool_ui_riftjbb_activity_rmxpyc = 0x7f0b0092;

    public static int junk_com_yqk_usbdisktool_ui_srgyjn_activity_evbsob = 0x7f0b0093;

    public static int junk_com_yqk_usbdisktool_ui_srgyjn_activity_lgujgc = 0x7f0b0094;

    public static int junk_com_yqk_usbdisktool_ui_srgyjn_activity_rknifa = 0x7f0b0095;

    public static int junk_com_yqk_usbdisktool_ui_sxyzxu_activity_qvlpsc = 0x7f0b0096;

    public static int junk_com_yqk_usbdisktool_ui_sxyzxu_activity_yjdccb = 0x7f0b0097;

    public static int junk_com_yqk_usbdisktool_ui_sxyzxu_activity_ypbika = 0x7f0b0098;

    public static int junk_com_yqk_usbdisktool_ui_umdthg_activity_fbzkzb = 0x7f0b0099;

    public static int junk_com_yqk_usbdisktool_ui_umdthg_activity_mqhfvc = 0x7f0b009a;

    public static int junk_com_yqk_usbdisktool_ui_umdthg_activity_oxjgra = 0x7f0b009b;

    public static int junk_com_yqk_usbdisktool_ui_vbbtot_activity_dzcvpa = 0x7f0b009c;

    public static int junk_com_yqk_usbdisktool_ui_vbbtot_activity_edivlb = 0x7f0b009d;

    public static int junk_com_yqk_usbdisktool_ui_vbbtot_activity_tzyioc = 0x7f0b009e;

    public static int junk_com_yqk_usbdisktool_ui_vecfhw_activity_knutpa = 0x7f0b009f;

    public static int junk_com_yqk_usbdisktool_ui_vecfhw_activity_lvombb = 0x7f0b00a0;

    public static int junk_com_yqk_usbdisktool_ui_vecfhw_activity_vfbvdc = 0x7f0b00a1;

    public static int junk_com_yqk_usbdisktool_ui_wwnffy_activity_lwnxbc = 0x7f0b00a2;

    public static int junk_com_yqk_usbdisktool_ui_wwnffy_activity_mwcupa = 0x7f0b00a3;

    public static int junk_com_yqk_usbdisktool_ui_wwnffy_activity_nblyib = 0x7f0b00a4;

    public static int junk_com_yqk_usbdisktool_ui_wyxhxh_activity_oixvec = 0x7f0b00a5;

    public static int junk_com_yqk_usbdisktool_ui_wyxhxh_activity_rpgkea = 0x7f0b00a6;

    public static int junk_com_yqk_usbdisktool_ui_wyxhxh_activity_vhgobb = 0x7f0b00a7;

    public static int junk_com_yqk_usbdisktool_ui_xnazvr_activity_owfssb = 0x7f0b00a8;

    public static int junk_com_yqk_usbdisktool_ui_xnazvr_activity_sagfxc = 0x7f0b00a9;

    public static int junk_com_yqk_usbdisktool_ui_xnazvr_activity_xagbka = 0x7f0b00aa;

    public static int junk_com_yqk_usbdisktool_ui_xzgmao_activity_ghccyb = 0x7f0b00ab;

    public static int junk_com_yqk_usbdisktool_ui_xzgmao_activity_kqgdic = 0x7f0b00ac;

    public static int junk_com_yqk_usbdisktool_ui_xzgmao_activity_ydxgha = 0x7f0b00ad;

    public static int junk_com_yqk_usbdisktool_ui_yjadjm_activity_lrglob = 0x7f0b00ae;

    public static int junk_com_yqk_usbdisktool_ui_yjadjm_activity_ojosca = 0x7f0b00af;

    public static int junk_com_yqk_usbdisktool_ui_yjadjm_activity_zummhc = 0x7f0b00b0;

    public static int junk_com_yqk_usbdisktool_ui_zivxep_activity_attycb = 0x7f0b00b1;

    public static int junk_com_yqk_usbdisktool_ui_zivxep_activity_wrftia = 0x7f0b00b2;

    public static int junk_com_yqk_usbdisktool_ui_zivxep_activity_xqkmpc = 0x7f0b00b3;
  }

  public static final class raw {
    private raw() {}

    public static int android_junk_code_keep = 0x7f100000;
  }

  public static final class string {
    private string() {}

    public static int junk_acuhnje = 0x7f110057;

    public static int junk_acxvshl = 0x7f110058;

    public static int junk_aephgpe = 0x7f110059;

    public static int junk_agvaifd = 0x7f11005a;

    public static int junk_amjvhoi = 0x7f11005b;

    public static int junk_aouuosc = 0x7f11005c;

    public static int junk_awdpvkk = 0x7f11005d;

    public static int junk_bcqsdl = 0x7f11005e;

    public static int junk_bddgcke = 0x7f11005f;

    public static int junk_bixlqid = 0x7f110060;

    public static int junk_bliigeh = 0x7f110061;

    public static int junk_bqsfhad = 0x7f110062;

    public static int junk_btgtajf = 0x7f110063;

    public static int junk_btzzpti = 0x7f110064;

    public static int junk_bvfssfi = 0x7f110065;

    public static int junk_bvqhenb = 0x7f110066;

    public static int junk_bxqnorh = 0x7f110067;

    public static int junk_bxsijyj = 0x7f110068;

    public static int junk_bxzjqgi = 0x7f110069;

    public static int junk_byxniei = 0x7f11006a;

    public static int junk_cebsxvi = 0x7f11006b;

    public static int junk_cggmsgc = 0x7f11006c;

    public static int junk_cigezvf = 0x7f11006d;

    public static int junk_cjcaytc = 0x7f11006e;

    public static int junk_cnoigb = 0x7f11006f;

    public static int junk_coecpjj = 0x7f110070;

    public static int junk_cwaubgb = 0x7f110071;

    public static int junk_ddwuddk = 0x7f110072;

    public static int junk_dedyzaj = 0x7f110073;

    public static int junk_dgpuyai = 0x7f110074;

    public static int junk_dhgjnk = 0x7f110075;

    public static int junk_diiqqbg = 0x7f110076;

    public static int junk_djjugdd = 0x7f110077;

    public static int junk_dlzojn = 0x7f110078;

    public static int junk_dozqoch = 0x7f110079;

    public static int junk_dqzmtgk = 0x7f11007a;

    public static int junk_dxzmhed = 0x7f11007b;

    public static int junk_ebrrtpc = 0x7f11007c;

    public static int junk_edwodxd = 0x7f11007d;

    public static int junk_ehdxali = 0x7f11007e;

    public static int junk_ehfpnog = 0x7f11007f;

    public static int junk_ejdlgwf = 0x7f110080;

    public static int junk_elvmmok = 0x7f110081;

    public static int junk_emvtcif = 0x7f110082;

    public static int junk_enqpnbi = 0x7f110083;

    public static int junk_epigqjc = 0x7f110084;

    public static int junk_eqpwnjg = 0x7f110085;

    public static int junk_esxuabj = 0x7f110086;

    public static int junk_etnusg = 0x7f110087;

    public static int junk_euidjib = 0x7f110088;

    public static int junk_evanjsi = 0x7f110089;

    public static int junk_feadtik = 0x7f11008a;

    public static int junk_feyiiwh = 0x7f11008b;

    public static int junk_fixydhh = 0x7f11008c;

    public static int junk_flnbdzc = 0x7f11008d;

    public static int junk_flrhcle = 0x7f11008e;

    public static int junk_fmjqdxg = 0x7f11008f;

    public static int junk_fnajalg = 0x7f110090;

    public static int junk_fokmlxc = 0x7f110091;

    public static int junk_fqgdavj = 0x7f110092;

    public static int junk_frtedoe = 0x7f110093;

    public static int junk_fwvcroj = 0x7f110094;

    public static int junk_fxrrweb = 0x7f110095;

    public static int junk_fyiubqe = 0x7f110096;

    public static int junk_gbyclxi = 0x7f110097;

    public static int junk_gcgoxml = 0x7f110098;

    public static int junk_gdjweuc = 0x7f110099;

    public static int junk_gexqzic = 0x7f11009a;

    public static int junk_gfdnpgg = 0x7f11009b;

    public static int junk_ggqbjhb = 0x7f11009c;

    public static int junk_gpsmzqg = 0x7f11009d;

    public static int junk_hdjbaue = 0x7f11009e;

    public static int junk_hevrgwd = 0x7f11009f;

    public static int junk_hftttag = 0x7f1100a0;

    public static int junk_hhhyexb = 0x7f1100a1;

    public static int junk_hldklr = 0x7f1100a2;

    public static int junk_hmwifrf = 0x7f1100a3;

    public static int junk_honeuhd = 0x7f1100a4;

    public static int junk_hptcdkl = 0x7f1100a5;

    public static int junk_hqoueze = 0x7f1100a6;

    public static int junk_hubwogj = 0x7f1100a7;

    public static int junk_huplpfb = 0x7f1100a8;

    public static int junk_hwgjapb = 0x7f1100a9;

    public static int junk_hwhxdyh = 0x7f1100aa;

    public static int junk_iakhqsg = 0x7f1100ab;

    public static int junk_iaxxebc = 0x7f1100ac;

    public static int junk_iblprpj = 0x7f1100ad;

    public static int junk_ibmoxjb = 0x7f1100ae;

    public static int junk_icqmooc = 0x7f1100af;

    public static int junk_idivjmi = 0x7f1100b0;

    public static int junk_ieldcii = 0x7f1100b1;

    public static int junk_iggichg = 0x7f1100b2;

    public static int junk_igmzche = 0x7f1100b3;

    public static int junk_iiantcd = 0x7f1100b4;

    public static int junk_imwxhjl = 0x7f1100b5;

    public static int junk_ipgkbqk = 0x7f1100b6;

    public static int junk_iphyvae = 0x7f1100b7;

    public static int junk_ithrosk = 0x7f1100b8;

    public static int junk_iujnba = 0x7f1100b9;

    public static int junk_ivpvmvc = 0x7f1100ba;

    public static int junk_iyjkozj = 0x7f1100bb;

    public static int junk_izmnwqh = 0x7f1100bc;

    public static int junk_jejokjd = 0x7f1100bd;

    public static int junk_jfjuumf = 0x7f1100be;

    public static int junk_jghuobl = 0x7f1100bf;

    public static int junk_jjkujcc = 0x7f1100c0;

    public static int junk_jmtbbj = 0x7f1100c1;

    public static int junk_jpiftbb = 0x7f1100c2;

    public static int junk_jrjuond = 0x7f1100c3;

    public static int junk_jtgcicf = 0x7f1100c4;

    public static int junk_jujokvg = 0x7f1100c5;

    public static int junk_jvolssj = 0x7f1100c6;

    public static int junk_kcbmrt = 0x7f1100c7;

    public static int junk_kcgfori = 0x7f1100c8;

    public static int junk_kcpcmig = 0x7f1100c9;

    public static int junk_kgzqmgl = 0x7f1100ca;

    public static int junk_khvxytf = 0x7f1100cb;

    public static int junk_kmhbute = 0x7f1100cc;

    public static int junk_kqvownf = 0x7f1100cd;

    public static int junk_krdjbye = 0x7f1100ce;

    public static int junk_krmhkz = 0x7f1100cf;

    public static int junk_kskerw = 0x7f1100d0;

    public static int junk_ktcysgf = 0x7f1100d1;

    public static int junk_kxjyrji = 0x7f1100d2;

    public static int junk_kxzhfug = 0x7f1100d3;

    public static int junk_kyocms = 0x7f1100d4;

    public static int junk_laiuxlh = 0x7f1100d5;

    public static int junk_lcqulej = 0x7f1100d6;

    public static int junk_ldptqlc = 0x7f1100d7;

    public static int junk_legmhqf = 0x7f1100d8;

    public static int junk_lgsjlxj = 0x7f1100d9;

    public static int junk_lkzxddb = 0x7f1100da;

    public static int junk_llghycb = 0x7f1100db;

    public static int junk_lmabrpf = 0x7f1100dc;

    public static int junk_lmklbmd = 0x7f1100dd;

    public static int junk_lneivub = 0x7f1100de;

    public static int junk_loxsakf = 0x7f1100df;

    public static int junk_lqxnjqc = 0x7f1100e0;

    public static int junk_lrkneui = 0x7f1100e1;

    public static int junk_lvitcaf = 0x7f1100e2;

    public static int junk_lvskgof = 0x7f1100e3;

    public static int junk_lwcrvnk = 0x7f1100e4;

    public static int junk_lxblfah = 0x7f1100e5;

    public static int junk_lxozqwi = 0x7f1100e6;

    public static int junk_lyhbguj = 0x7f1100e7;

    public static int junk_mddcvll = 0x7f1100e8;

    public static int junk_mdhyvyc = 0x7f1100e9;

    public static int junk_meoxad = 0x7f1100ea;

    public static int junk_mfpmjob = 0x7f1100eb;

    public static int junk_mgzflde = 0x7f1100ec;

    public static int junk_mpljjbe = 0x7f1100ed;

    public static int junk_mtbrdmk = 0x7f1100ee;

    public static int junk_mtlteng = 0x7f1100ef;

    public static int junk_mvnzotd = 0x7f1100f0;

    public static int junk_mvvuscl = 0x7f1100f1;

    public static int junk_mvzyawk = 0x7f1100f2;

    public static int junk_mwbwcdi = 0x7f1100f3;

    public static int junk_mxgndgd = 0x7f1100f4;

    public static int junk_mxhqtrg = 0x7f1100f5;

    public static int junk_nmpyzhf = 0x7f1100f6;

    public static int junk_nqtgzyg = 0x7f1100f7;

    public static int junk_nrinlpd = 0x7f1100f8;

    public static int junk_nsdshkj = 0x7f1100f9;

    public static int junk_nsqwsf = 0x7f1100fa;

    public static int junk_ntnbeme = 0x7f1100fb;

    public static int junk_nuniox = 0x7f1100fc;

    public static int junk_oaffpzg = 0x7f1100fd;

    public static int junk_obuqkce = 0x7f1100fe;

    public static int junk_obyqial = 0x7f1100ff;

    public static int junk_occylil = 0x7f110100;

    public static int junk_ocspvnc = 0x7f110101;

    public static int junk_ohymbfl = 0x7f110102;

    public static int junk_ojttulj = 0x7f110103;

    public static int junk_oldgemb = 0x7f110104;

    public static int junk_omiipdg = 0x7f110105;

    public static int junk_oqahapg = 0x7f110106;

    public static int junk_orotxec = 0x7f110107;

    public static int junk_oswcvse = 0x7f110108;

    public static int junk_oubxwyf = 0x7f110109;

    public static int junk_ovkfsfg = 0x7f11010a;

    public static int junk_owsnxlf = 0x7f11010b;

    public static int junk_owucru = 0x7f11010c;

    public static int junk_oxtbxud = 0x7f11010d;

    public static int junk_oxyexmc = 0x7f11010e;

    public static int junk_oyskdfe = 0x7f11010f;

    public static int junk_oyyubm = 0x7f110110;

    public static int junk_pamflel = 0x7f110111;

    public static int junk_psxjidc = 0x7f110112;

    public static int junk_ptdvifh = 0x7f110113;

    public static int junk_puchzjh = 0x7f110114;

    public static int junk_pvboay = 0x7f110115;

    public static int junk_pxymmbk = 0x7f110116;

    public static int junk_pxzbdac = 0x7f110117;

    public static int junk_qbiqwie = 0x7f110118;

    public static int junk_qhughtg = 0x7f110119;

    public static int junk_qmkvcyk = 0x7f11011a;

    public static int junk_qrhighi = 0x7f11011b;

    public static int junk_qsuoouf = 0x7f11011c;

    public static int junk_qszhxfk = 0x7f11011d;

    public static int junk_qucyynj = 0x7f11011e;

    public static int junk_rckdfab = 0x7f11011f;

    public static int junk_rfarmwc = 0x7f110120;

    public static int junk_rhkkup = 0x7f110121;

    public static int junk_rikevhc = 0x7f110122;

    public static int junk_rjdygtb = 0x7f110123;

    public static int junk_rpnlflk = 0x7f110124;

    public static int junk_rrlrhtk = 0x7f110125;

    public static int junk_rtykbij = 0x7f110126;

    public static int junk_rtzhmbf = 0x7f110127;

    public static int junk_rvsafzb = 0x7f110128;

    public static int junk_scxcudh = 0x7f110129;

    public static int junk_skvnhbh = 0x7f11012a;

    public static int junk_spabsuh = 0x7f11012b;

    public static int junk_spmyddl = 0x7f11012c;

    public static int junk_srkndwj = 0x7f11012d;

    public static int junk_srtduwe = 0x7f11012e;

    public static int junk_ssljskd = 0x7f11012f;

    public static int junk_svvenee = 0x7f110130;

    public static int junk_swnogmh = 0x7f110131;

    public static int junk_syivage = 0x7f110132;

    public static int junk_szhrxvb = 0x7f110133;

    public static int junk_sztnaxe = 0x7f110134;

    public static int junk_tcoxtv = 0x7f110135;

    public static int junk_tcwvmxk = 0x7f110136;

    public static int junk_tdukgvh = 0x7f110137;

    public static int junk_tegnzhk = 0x7f110138;

    public static int junk_tekjnzf = 0x7f110139;

    public static int junk_thdothj = 0x7f11013a;

    public static int junk_tpiggwb = 0x7f11013b;

    public static int junk_tpqrdxf = 0x7f11013c;

    public static int junk_tptsyuk = 0x7f11013d;

    public static int junk_tsnmumg = 0x7f11013e;

    public static int junk_tszjdc = 0x7f11013f;

    public static int junk_txdoxrc = 0x7f110140;

    public static int junk_tyszaqj = 0x7f110141;

    public static int junk_ubloykh = 0x7f110142;

    public static int junk_ugqefyi = 0x7f110143;

    public static int junk_ulmvysf = 0x7f110144;

    public static int junk_unvcrmj = 0x7f110145;

    public static int junk_uodncef = 0x7f110146;

    public static int junk_utuibak = 0x7f110147;

    public static int junk_uwghbq = 0x7f110148;

    public static int junk_vasrfth = 0x7f110149;

    public static int junk_vcsuyzd = 0x7f11014a;

    public static int junk_vestone = 0x7f11014b;

    public static int junk_vglzgwg = 0x7f11014c;

    public static int junk_vgukjkg = 0x7f11014d;

    public static int junk_vjsnheg = 0x7f11014e;

    public static int junk_vjvljpi = 0x7f11014f;

    public static int junk_vnrgdh = 0x7f110150;

    public static int junk_vugbpih = 0x7f110151;

    public static int junk_vwcxlfc = 0x7f110152;

    public static int junk_vwzenre = 0x7f110153;

    public static int junk_vyioysd = 0x7f110154;

    public static int junk_vyyqncg = 0x7f110155;

    public static int junk_waqkayd = 0x7f110156;

    public static int junk_wbjpyyb = 0x7f110157;

    public static int junk_wdjxkki = 0x7f110158;

    public static int junk_wdssmo = 0x7f110159;

    public static int junk_wferrqd = 0x7f11015a;

    public static int junk_wfqtlph = 0x7f11015b;

    public static int junk_wgprvrd = 0x7f11015c;

    public static int junk_wmfsfoh = 0x7f11015d;

    public static int junk_wpdfylb = 0x7f11015e;

    public static int junk_wpdksxh = 0x7f11015f;

    public static int junk_wqljdni = 0x7f110160;

    public static int junk_wscnzld = 0x7f110161;

    public static int junk_wsvdli = 0x7f110162;

    public static int junk_wtchocj = 0x7f110163;

    public static int junk_wtkajsb = 0x7f110164;

    public static int junk_wxluqtj = 0x7f110165;

    public static int junk_wxodinh = 0x7f110166;

    public static int junk_xgtblnl = 0x7f110167;

    public static int junk_xivddrb = 0x7f110168;

    public static int junk_xkixbrk = 0x7f110169;

    public static int junk_xkxqpff = 0x7f11016a;

    public static int junk_xobarci = 0x7f11016b;

    public static int junk_xoigmrj = 0x7f11016c;

    public static int junk_xorvie = 0x7f11016d;

    public static int junk_xrtksod = 0x7f11016e;

    public static int junk_xsvnyjk = 0x7f11016f;

    public static int junk_ycajldf = 0x7f110170;

    public static int junk_ydjbmqb = 0x7f110171;

    public static int junk_ydkrfsh = 0x7f110172;

    public static int junk_yebrvfj = 0x7f110173;

    public static int junk_yfnufve = 0x7f110174;

    public static int junk_yfuzfck = 0x7f110175;

    public static int junk_yjoukzk = 0x7f110176;

    public static int junk_yjqmfkb = 0x7f110177;

    public static int junk_yjtxvpk = 0x7f110178;

    public static int junk_ymgeqgh = 0x7f110179;

    public static int junk_yqxqkzi = 0x7f11017a;

    public static int junk_zadgwzh = 0x7f11017b;

    public static int junk_zeukkek = 0x7f11017c;

    public static int junk_zexclvd = 0x7f11017d;

    public static int junk_zfosydj = 0x7f11017e;

    public static int junk_zijpyvk = 0x7f11017f;

    public static int junk_zpbfsqi = 0x7f110180;

    public static int junk_zvhugkc = 0x7f110181;

    public static int junk_zxgkibd = 0x7f110182;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f140000;

    public static int data_extraction_rules = 0x7f140002;

    public static int file_paths = 0x7f140003;

    public static int network_security_config = 0x7f140006;
  }
}
