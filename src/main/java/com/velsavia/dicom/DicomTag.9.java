package com.velsavia.dicom;

import com.velsavia.platform.ExitCode;
import java.lang.reflect.Field;
import java.util.NoSuchElementException;

/**
 * Class to represent a DICOM tag (group and element pair).
 * This class hardcodes many tags as constants.
 */
public class DicomTag implements Comparable
{
  public static final DicomTag CP_24_4608 = new DicomTag((short)0x0018, (short)0x1200);

  public static final DicomTag CP_24_4864 = new DicomTag((short)0x0018, (short)0x1300);

  public static final DicomTag CP_24_24600 = new DicomTag((short)0x0018, (short)0x6018);

  public static final DicomTag Tag_G58_E547 = new DicomTag((short)0x003a, (short)0x0223);

  /**
   * Negative literals are the two's-complement form of high unsigned numbers. For example,
   * (short)-6 has the bit pattern 0xFFFA and (short)-4 has 0xFFFC. Callers comparing against
   * unsigned values must mask with 0xFFFF first.
   */
  public static final DicomTag Tag_Gm6_Em6 = new DicomTag((short)-6, (short)-6);

  public static final DicomTag Tag_Gm4_Em4 = new DicomTag((short)-4, (short)-4);

  /**
   * Here (short)-2 is 0xFFFE and (short)-8192 is 0xE000. The name keeps the signed form, so the
   * "m" in it stands for a minus sign, not for a hex digit.
   */
  public static final DicomTag Tag_Gm2_Em8192 = new DicomTag((short)-2, (short)-8192);

  public static final DicomTag Tag_Gm2_Em8179 = new DicomTag((short)-2, (short)-8179);

  public static final DicomTag Tag_Gm2_Em7971 = new DicomTag((short)-2, (short)-7971);

  /**
   * Here (short)-257 is 0xFEFF. main() skips this constant by identity, so it is never required to
   * appear in any dictionary.
   */
  public static final DicomTag Tag_Gm257_E224 = new DicomTag((short)-257, (short)224);

  public static final DicomTag Tag_G9_E0 = new DicomTag((short)9, (short)0);

  public static final DicomTag Tag_G9_E16 = new DicomTag((short)9, (short)16);

  public static final DicomTag Tag_G9_E4097 = new DicomTag((short)9, (short)'\u1001');

  public static final DicomTag Tag_G9_E4098 = new DicomTag((short)9, (short)'\u1002');

  public static final DicomTag Tag_G9_E4100 = new DicomTag((short)9, (short)'\u1004');

  public static final DicomTag Tag_G9_E4135 = new DicomTag((short)9, (short)'\u1027');

  public static final DicomTag Tag_G9_E4144 = new DicomTag((short)9, (short)'\u1030');

  public static final DicomTag Tag_G9_E4145 = new DicomTag((short)9, (short)'\u1031');

  public static final DicomTag Tag_G9_E4323 = new DicomTag((short)9, (short)4323);

  public static final DicomTag Tag_G9_E4326 = new DicomTag((short)9, (short)4326);

  public static final DicomTag Tag_G9_E4327 = new DicomTag((short)9, (short)4327);

  public static final DicomTag Tag_G9_E4329 = new DicomTag((short)9, (short)4329);

  public static final DicomTag Tag_G17_E0 = new DicomTag((short)17, (short)0);

  public static final DicomTag Tag_G17_E16 = new DicomTag((short)17, (short)16);

  public static final DicomTag Tag_G17_E4112 = new DicomTag((short)17, (short)4112);

  public static final DicomTag Tag_G25_E0 = new DicomTag((short)25, (short)0);

  public static final DicomTag Tag_G25_E16 = new DicomTag((short)25, (short)16);

  public static final DicomTag Tag_G25_E4111 = new DicomTag((short)25, (short)4111);

  public static final DicomTag Tag_G25_E4113 = new DicomTag((short)25, (short)4113);

  public static final DicomTag Tag_G25_E4114 = new DicomTag((short)25, (short)4114);

  public static final DicomTag Tag_G25_E4119 = new DicomTag((short)25, (short)4119);

  public static final DicomTag Tag_G25_E4120 = new DicomTag((short)25, (short)4120);

  public static final DicomTag Tag_G25_E4121 = new DicomTag((short)25, (short)4121);

  public static final DicomTag Tag_G25_E4122 = new DicomTag((short)25, (short)4122);

  public static final DicomTag Tag_G25_E4123 = new DicomTag((short)25, (short)4123);

  public static final DicomTag Tag_G25_E4126 = new DicomTag((short)25, (short)4126);

  public static final DicomTag Tag_G25_E4186 = new DicomTag((short)25, (short)4186);

  public static final DicomTag Tag_G25_E4221 = new DicomTag((short)25, (short)4221);

  public static final DicomTag Tag_G25_E4222 = new DicomTag((short)25, (short)4222);

  public static final DicomTag Tag_G25_E4223 = new DicomTag((short)25, (short)4223);

  public static final DicomTag Tag_G25_E4225 = new DicomTag((short)25, (short)4225);

  public static final DicomTag Tag_G25_E4228 = new DicomTag((short)25, (short)4228);

  public static final DicomTag Tag_G25_E4229 = new DicomTag((short)25, (short)4229);

  public static final DicomTag Tag_G25_E4231 = new DicomTag((short)25, (short)4231);

  public static final DicomTag Tag_G25_E4232 = new DicomTag((short)25, (short)4232);

  public static final DicomTag Tag_G25_E4234 = new DicomTag((short)25, (short)4234);

  public static final DicomTag Tag_G25_E4235 = new DicomTag((short)25, (short)4235);

  public static final DicomTag Tag_G25_E4237 = new DicomTag((short)25, (short)4237);

  public static final DicomTag Tag_G25_E4239 = new DicomTag((short)25, (short)4239);

  public static final DicomTag Tag_G25_E4240 = new DicomTag((short)25, (short)4240);

  public static final DicomTag Tag_G25_E4241 = new DicomTag((short)25, (short)4241);

  public static final DicomTag Tag_G25_E4242 = new DicomTag((short)25, (short)4242);

  public static final DicomTag Tag_G25_E4243 = new DicomTag((short)25, (short)4243);

  public static final DicomTag Tag_G25_E4244 = new DicomTag((short)25, (short)4244);

  public static final DicomTag Tag_G25_E4245 = new DicomTag((short)25, (short)4245);

  public static final DicomTag Tag_G25_E4246 = new DicomTag((short)25, (short)4246);

  public static final DicomTag Tag_G25_E4247 = new DicomTag((short)25, (short)4247);

  public static final DicomTag Tag_G25_E4248 = new DicomTag((short)25, (short)4248);

  public static final DicomTag Tag_G25_E4251 = new DicomTag((short)25, (short)4251);

  public static final DicomTag Tag_G25_E4252 = new DicomTag((short)25, (short)4252);

  public static final DicomTag Tag_G25_E4253 = new DicomTag((short)25, (short)4253);

  public static final DicomTag Tag_G25_E4254 = new DicomTag((short)25, (short)4254);

  public static final DicomTag Tag_G25_E4255 = new DicomTag((short)25, (short)4255);

  public static final DicomTag Tag_G25_E4256 = new DicomTag((short)25, (short)4256);

  public static final DicomTag Tag_G25_E4257 = new DicomTag((short)25, (short)4257);

  public static final DicomTag Tag_G25_E4258 = new DicomTag((short)25, (short)4258);

  public static final DicomTag Tag_G25_E4259 = new DicomTag((short)25, (short)4259);

  public static final DicomTag Tag_G25_E4260 = new DicomTag((short)25, (short)4260);

  public static final DicomTag Tag_G25_E4261 = new DicomTag((short)25, (short)4261);

  public static final DicomTag Tag_G25_E4263 = new DicomTag((short)25, (short)4263);

  public static final DicomTag Tag_G25_E4264 = new DicomTag((short)25, (short)4264);

  public static final DicomTag Tag_G25_E4265 = new DicomTag((short)25, (short)4265);

  public static final DicomTag Tag_G25_E4266 = new DicomTag((short)25, (short)4266);

  public static final DicomTag Tag_G25_E4267 = new DicomTag((short)25, (short)4267);

  public static final DicomTag Tag_G25_E4268 = new DicomTag((short)25, (short)4268);

  public static final DicomTag Tag_G25_E4269 = new DicomTag((short)25, (short)4269);

  public static final DicomTag Tag_G25_E4270 = new DicomTag((short)25, (short)4270);

  public static final DicomTag Tag_G25_E4271 = new DicomTag((short)25, (short)4271);

  public static final DicomTag Tag_G25_E4272 = new DicomTag((short)25, (short)4272);

  public static final DicomTag Tag_G25_E4273 = new DicomTag((short)25, (short)4273);

  public static final DicomTag Tag_G25_E4274 = new DicomTag((short)25, (short)4274);

  public static final DicomTag Tag_G25_E4275 = new DicomTag((short)25, (short)4275);

  public static final DicomTag Tag_G25_E4276 = new DicomTag((short)25, (short)4276);

  public static final DicomTag Tag_G25_E4277 = new DicomTag((short)25, (short)4277);

  public static final DicomTag Tag_G25_E4278 = new DicomTag((short)25, (short)4278);

  public static final DicomTag Tag_G25_E4279 = new DicomTag((short)25, (short)4279);

  public static final DicomTag Tag_G25_E4280 = new DicomTag((short)25, (short)4280);

  public static final DicomTag Tag_G25_E4281 = new DicomTag((short)25, (short)4281);

  public static final DicomTag Tag_G25_E4282 = new DicomTag((short)25, (short)4282);

  public static final DicomTag Tag_G25_E4283 = new DicomTag((short)25, (short)4283);

  public static final DicomTag Tag_G25_E4284 = new DicomTag((short)25, (short)4284);

  public static final DicomTag Tag_G25_E4285 = new DicomTag((short)25, (short)4285);

  public static final DicomTag Tag_G25_E4286 = new DicomTag((short)25, (short)4286);

  public static final DicomTag Tag_G25_E4288 = new DicomTag((short)25, (short)4288);

  public static final DicomTag Tag_G25_E4289 = new DicomTag((short)25, (short)4289);

  public static final DicomTag Tag_G25_E4290 = new DicomTag((short)25, (short)4290);

  public static final DicomTag Tag_G25_E4291 = new DicomTag((short)25, (short)4291);

  public static final DicomTag Tag_G25_E4292 = new DicomTag((short)25, (short)4292);

  public static final DicomTag Tag_G25_E4293 = new DicomTag((short)25, (short)4293);

  public static final DicomTag Tag_G25_E4294 = new DicomTag((short)25, (short)4294);

  public static final DicomTag Tag_G25_E4295 = new DicomTag((short)25, (short)4295);

  public static final DicomTag Tag_G25_E4296 = new DicomTag((short)25, (short)4296);

  public static final DicomTag Tag_G25_E4297 = new DicomTag((short)25, (short)4297);

  public static final DicomTag Tag_G25_E4298 = new DicomTag((short)25, (short)4298);

  public static final DicomTag Tag_G25_E4299 = new DicomTag((short)25, (short)4299);

  public static final DicomTag Tag_G25_E4300 = new DicomTag((short)25, (short)4300);

  public static final DicomTag Tag_G25_E4301 = new DicomTag((short)25, (short)4301);

  public static final DicomTag Tag_G25_E4302 = new DicomTag((short)25, (short)4302);

  public static final DicomTag Tag_G25_E4303 = new DicomTag((short)25, (short)4303);

  public static final DicomTag Tag_G25_E4304 = new DicomTag((short)25, (short)4304);

  public static final DicomTag Tag_G25_E4306 = new DicomTag((short)25, (short)4306);

  public static final DicomTag Tag_G25_E4307 = new DicomTag((short)25, (short)4307);

  public static final DicomTag Tag_G25_E4309 = new DicomTag((short)25, (short)4309);

  public static final DicomTag Tag_G25_E4310 = new DicomTag((short)25, (short)4310);

  public static final DicomTag Tag_G25_E4311 = new DicomTag((short)25, (short)4311);

  public static final DicomTag Tag_G25_E4312 = new DicomTag((short)25, (short)4312);

  public static final DicomTag Tag_G25_E4313 = new DicomTag((short)25, (short)4313);

  public static final DicomTag Tag_G25_E4319 = new DicomTag((short)25, (short)4319);

  public static final DicomTag Tag_G25_E4320 = new DicomTag((short)25, (short)4320);

  public static final DicomTag Tag_G25_E4322 = new DicomTag((short)25, (short)4322);

  public static final DicomTag Tag_G25_E4338 = new DicomTag((short)25, (short)4338);

  public static final DicomTag Tag_G25_E4345 = new DicomTag((short)25, (short)'\u10f9');

  public static final DicomTag Tag_G33_E0 = new DicomTag((short)33, (short)0);

  public static final DicomTag Tag_G33_E16 = new DicomTag((short)33, (short)16);

  public static final DicomTag Tag_G33_E4099 = new DicomTag((short)33, (short)4099);

  public static final DicomTag Tag_G33_E4101 = new DicomTag((short)33, (short)'\u1005');

  public static final DicomTag Tag_G33_E4103 = new DicomTag((short)33, (short)'\u1007');

  public static final DicomTag Tag_G33_E4120 = new DicomTag((short)33, (short)'\u1018');

  public static final DicomTag Tag_G33_E4121 = new DicomTag((short)33, (short)'\u1019');

  public static final DicomTag Tag_G33_E4128 = new DicomTag((short)33, (short)'\u1020');

  public static final DicomTag Tag_G33_E4149 = new DicomTag((short)33, (short)4149);

  public static final DicomTag Tag_G33_E4150 = new DicomTag((short)33, (short)4150);

  public static final DicomTag Tag_G33_E4151 = new DicomTag((short)33, (short)4151);

  public static final DicomTag Tag_G33_E4175 = new DicomTag((short)33, (short)4175);

  public static final DicomTag Tag_G33_E4176 = new DicomTag((short)33, (short)4176);

  public static final DicomTag Tag_G33_E4177 = new DicomTag((short)33, (short)4177);

  public static final DicomTag Tag_G33_E4178 = new DicomTag((short)33, (short)4178);

  public static final DicomTag Tag_G33_E4179 = new DicomTag((short)33, (short)4179);

  public static final DicomTag Tag_G33_E4180 = new DicomTag((short)33, (short)4180);

  public static final DicomTag Tag_G33_E4181 = new DicomTag((short)33, (short)4181);

  public static final DicomTag Tag_G33_E4182 = new DicomTag((short)33, (short)4182);

  public static final DicomTag Tag_G33_E4183 = new DicomTag((short)33, (short)4183);

  public static final DicomTag Tag_G33_E4184 = new DicomTag((short)33, (short)4184);

  public static final DicomTag Tag_G33_E4185 = new DicomTag((short)33, (short)4185);

  public static final DicomTag Tag_G33_E4186 = new DicomTag((short)33, (short)4186);

  public static final DicomTag Tag_G33_E4187 = new DicomTag((short)33, (short)4187);

  public static final DicomTag Tag_G33_E4188 = new DicomTag((short)33, (short)4188);

  public static final DicomTag Tag_G33_E4189 = new DicomTag((short)33, (short)4189);

  public static final DicomTag Tag_G33_E4190 = new DicomTag((short)33, (short)4190);

  public static final DicomTag Tag_G33_E4191 = new DicomTag((short)33, (short)4191);

  public static final DicomTag Tag_G33_E4225 = new DicomTag((short)33, (short)4225);

  public static final DicomTag Tag_G33_E4226 = new DicomTag((short)33, (short)4226);

  public static final DicomTag Tag_G33_E4227 = new DicomTag((short)33, (short)4227);

  public static final DicomTag Tag_G33_E4228 = new DicomTag((short)33, (short)4228);

  public static final DicomTag Tag_G35_E0 = new DicomTag((short)35, (short)0);

  public static final DicomTag Tag_G35_E16 = new DicomTag((short)35, (short)16);

  public static final DicomTag Tag_G35_E4097 = new DicomTag((short)35, (short)'\u1001');

  public static final DicomTag Tag_G35_E4098 = new DicomTag((short)35, (short)'\u1002');

  public static final DicomTag Tag_G35_E4112 = new DicomTag((short)35, (short)'\u1010');

  public static final DicomTag Tag_G35_E4176 = new DicomTag((short)35, (short)4176);

  public static final DicomTag Tag_G35_E4208 = new DicomTag((short)35, (short)4208);

  public static final DicomTag Tag_G35_E4212 = new DicomTag((short)35, (short)4212);

  public static final DicomTag Tag_G35_E4221 = new DicomTag((short)35, (short)4221);

  public static final DicomTag Tag_G37_E0 = new DicomTag((short)37, (short)0);

  public static final DicomTag Tag_G37_E16 = new DicomTag((short)37, (short)16);

  public static final DicomTag Tag_G37_E4102 = new DicomTag((short)37, (short)'\u1006');

  public static final DicomTag Tag_G37_E4103 = new DicomTag((short)37, (short)'\u1007');

  public static final DicomTag Tag_G37_E4112 = new DicomTag((short)37, (short)'\u1010');

  public static final DicomTag Tag_G37_E4113 = new DicomTag((short)37, (short)'\u1011');

  public static final DicomTag Tag_G37_E4116 = new DicomTag((short)37, (short)'\u1014');

  public static final DicomTag Tag_G37_E4119 = new DicomTag((short)37, (short)'\u1017');

  public static final DicomTag Tag_G37_E4120 = new DicomTag((short)37, (short)'\u1018');

  public static final DicomTag Tag_G37_E4121 = new DicomTag((short)37, (short)'\u1019');

  public static final DicomTag Tag_G37_E4122 = new DicomTag((short)37, (short)'\u101a');

  public static final DicomTag Tag_G39_E0 = new DicomTag((short)39, (short)0);

  public static final DicomTag Tag_G39_E16 = new DicomTag((short)39, (short)16);

  public static final DicomTag Tag_G39_E4102 = new DicomTag((short)39, (short)'\u1006');

  public static final DicomTag Tag_G39_E4112 = new DicomTag((short)39, (short)'\u1010');

  public static final DicomTag Tag_G39_E4144 = new DicomTag((short)39, (short)'\u1030');

  public static final DicomTag Tag_G39_E4145 = new DicomTag((short)39, (short)'\u1031');

  public static final DicomTag Tag_G39_E4146 = new DicomTag((short)39, (short)'\u1032');

  public static final DicomTag Tag_G39_E4147 = new DicomTag((short)39, (short)'\u1033');

  public static final DicomTag Tag_G39_E4149 = new DicomTag((short)39, (short)'\u1035');

  public static final DicomTag Tag_G39_E4150 = new DicomTag((short)39, (short)'\u1036');

  public static final DicomTag Tag_G39_E4160 = new DicomTag((short)39, (short)'\u1040');

  public static final DicomTag Tag_G39_E4161 = new DicomTag((short)39, (short)'\u1041');

  public static final DicomTag Tag_G39_E4162 = new DicomTag((short)39, (short)'\u1042');

  public static final DicomTag Tag_G39_E4163 = new DicomTag((short)39, (short)'\u1043');

  public static final DicomTag Tag_G39_E4164 = new DicomTag((short)39, (short)'\u1044');

  public static final DicomTag Tag_G39_E4165 = new DicomTag((short)39, (short)'\u1045');

  public static final DicomTag Tag_G39_E4166 = new DicomTag((short)39, (short)'\u1046');

  public static final DicomTag Tag_G39_E4167 = new DicomTag((short)39, (short)'\u1047');

  public static final DicomTag Tag_G39_E4168 = new DicomTag((short)39, (short)'\u1048');

  public static final DicomTag Tag_G39_E4169 = new DicomTag((short)39, (short)'\u1049');

  public static final DicomTag Tag_G39_E4170 = new DicomTag((short)39, (short)'\u104a');

  public static final DicomTag Tag_G39_E4171 = new DicomTag((short)39, (short)'\u104b');

  public static final DicomTag Tag_G39_E4172 = new DicomTag((short)39, (short)'\u104c');

  public static final DicomTag Tag_G39_E4173 = new DicomTag((short)39, (short)'\u104d');

  public static final DicomTag Tag_G39_E4192 = new DicomTag((short)39, (short)'\u1060');

  public static final DicomTag Tag_G39_E4193 = new DicomTag((short)39, (short)'\u1061');

  public static final DicomTag Tag_G39_E4194 = new DicomTag((short)39, (short)'\u1062');

  public static final DicomTag Tag_G41_E0 = new DicomTag((short)41, (short)0);

  public static final DicomTag Tag_G41_E16 = new DicomTag((short)41, (short)16);

  public static final DicomTag Tag_G41_E4117 = new DicomTag((short)41, (short)4117);

  public static final DicomTag Tag_G41_E4118 = new DicomTag((short)41, (short)4118);

  public static final DicomTag Tag_G41_E4119 = new DicomTag((short)41, (short)4119);

  public static final DicomTag Tag_G41_E4120 = new DicomTag((short)41, (short)4120);

  public static final DicomTag Tag_G41_E4122 = new DicomTag((short)41, (short)4122);

  public static final DicomTag Tag_G41_E4134 = new DicomTag((short)41, (short)4134);

  public static final DicomTag Tag_G41_E4148 = new DicomTag((short)41, (short)'\u1034');

  public static final DicomTag Tag_G41_E4149 = new DicomTag((short)41, (short)'\u1035');

  public static final DicomTag Tag_G67_E0 = new DicomTag((short)67, (short)0);

  public static final DicomTag Tag_G67_E16 = new DicomTag((short)67, (short)16);

  public static final DicomTag Tag_G67_E4097 = new DicomTag((short)67, (short)'\u1001');

  public static final DicomTag Tag_G67_E4098 = new DicomTag((short)67, (short)'\u1002');

  public static final DicomTag Tag_G67_E4099 = new DicomTag((short)67, (short)'\u1003');

  public static final DicomTag Tag_G67_E4100 = new DicomTag((short)67, (short)'\u1004');

  public static final DicomTag Tag_G67_E4101 = new DicomTag((short)67, (short)'\u1005');

  public static final DicomTag Tag_G67_E4102 = new DicomTag((short)67, (short)'\u1006');

  public static final DicomTag Tag_G67_E4103 = new DicomTag((short)67, (short)'\u1007');

  public static final DicomTag Tag_G67_E4104 = new DicomTag((short)67, (short)'\u1008');

  public static final DicomTag Tag_G67_E4105 = new DicomTag((short)67, (short)'\u1009');

  public static final DicomTag Tag_G67_E4106 = new DicomTag((short)67, (short)'\u100a');

  public static final DicomTag Tag_G67_E4107 = new DicomTag((short)67, (short)'\u100b');

  public static final DicomTag Tag_G67_E4108 = new DicomTag((short)67, (short)'\u100c');

  public static final DicomTag Tag_G67_E4109 = new DicomTag((short)67, (short)'\u100d');

  public static final DicomTag Tag_G67_E4110 = new DicomTag((short)67, (short)'\u100e');

  public static final DicomTag Tag_G67_E4111 = new DicomTag((short)67, (short)'\u100f');

  public static final DicomTag Tag_G67_E4112 = new DicomTag((short)67, (short)'\u1010');

  public static final DicomTag Tag_G67_E4124 = new DicomTag((short)67, (short)'\u101c');

  public static final DicomTag Tag_G67_E4125 = new DicomTag((short)67, (short)'\u101d');

  public static final DicomTag Tag_G67_E4136 = new DicomTag((short)67, (short)'\u1028');

  public static final DicomTag Tag_G67_E4137 = new DicomTag((short)67, (short)'\u1029');

  public static final DicomTag Tag_G67_E4138 = new DicomTag((short)67, (short)'\u102a');

  public static final DicomTag Tag_G67_E4139 = new DicomTag((short)67, (short)'\u102b');

  public static final DicomTag Tag_G67_E4140 = new DicomTag((short)67, (short)'\u102c');

  public static final DicomTag Tag_G67_E4141 = new DicomTag((short)67, (short)'\u102d');

  public static final DicomTag Tag_G67_E4142 = new DicomTag((short)67, (short)'\u102e');

  public static final DicomTag Tag_G67_E4143 = new DicomTag((short)67, (short)'\u102f');

  public static final DicomTag Tag_G67_E4144 = new DicomTag((short)67, (short)'\u1030');

  public static final DicomTag Tag_G67_E4145 = new DicomTag((short)67, (short)'\u1031');

  public static final DicomTag Tag_G67_E4146 = new DicomTag((short)67, (short)'\u1032');

  public static final DicomTag Tag_G67_E4147 = new DicomTag((short)67, (short)'\u1033');

  public static final DicomTag Tag_G67_E4148 = new DicomTag((short)67, (short)'\u1034');

  public static final DicomTag Tag_G67_E4149 = new DicomTag((short)67, (short)'\u1035');

  public static final DicomTag Tag_G67_E4150 = new DicomTag((short)67, (short)'\u1036');

  public static final DicomTag Tag_G67_E4151 = new DicomTag((short)67, (short)'\u1037');

  public static final DicomTag Tag_G67_E4152 = new DicomTag((short)67, (short)'\u1038');

  public static final DicomTag Tag_G67_E4153 = new DicomTag((short)67, (short)'\u1039');

  /**
   * main() also skips this constant by identity. It therefore passes the self-test even if no
   * dictionary knows it.
   */
  public static final DicomTag Tag_G1953_E4106 = new DicomTag((short)1953, (short)'\u100a');

  /**
   * This has the same group and element as Tag_G41_E16 but is a separate object. Code that
   * compares tags with == will treat the two as different, and main() looks both of them up.
   */
  public static final DicomTag Tag_G41_E16_Alt = new DicomTag((short)41, (short)16);

  public static final DicomTag Tag_G41_E4178 = new DicomTag((short)41, (short)4178);

  public static final DicomTag Tag_G41_E4179 = new DicomTag((short)41, (short)4179);

  /**
   * Group 8193 is 0x2001, which is still positive as a short.
   */
  public static final DicomTag Tag_G8193_E16 = new DicomTag((short)8193, (short)16);

  public static final DicomTag Tag_G8193_E4097 = new DicomTag((short)8193, (short)'\u1001');

  public static final DicomTag Tag_G8193_E4098 = new DicomTag((short)8193, (short)'\u1002');

  public static final DicomTag Tag_G8193_E4099 = new DicomTag((short)8193, (short)'\u1003');

  public static final DicomTag Tag_G8193_E4100 = new DicomTag((short)8193, (short)'\u1004');

  public static final DicomTag Tag_G8193_E4102 = new DicomTag((short)8193, (short)'\u1006');

  public static final DicomTag Tag_G8193_E4103 = new DicomTag((short)8193, (short)'\u1007');

  public static final DicomTag Tag_G8193_E4104 = new DicomTag((short)8193, (short)'\u1008');

  public static final DicomTag Tag_G8193_E4106 = new DicomTag((short)8193, (short)'\u100a');

  public static final DicomTag Tag_G8193_E4113 = new DicomTag((short)8193, (short)'\u1011');

  public static final DicomTag Tag_G8193_E4114 = new DicomTag((short)8193, (short)'\u1012');

  public static final DicomTag Tag_G8193_E4115 = new DicomTag((short)8193, (short)'\u1013');

  public static final DicomTag Tag_G8193_E4116 = new DicomTag((short)8193, (short)'\u1014');

  public static final DicomTag Tag_G8193_E4117 = new DicomTag((short)8193, (short)'\u1015');

  public static final DicomTag Tag_G8193_E4118 = new DicomTag((short)8193, (short)'\u1016');

  public static final DicomTag Tag_G8193_E4119 = new DicomTag((short)8193, (short)'\u1017');

  public static final DicomTag Tag_G8193_E4120 = new DicomTag((short)8193, (short)'\u1018');

  public static final DicomTag Tag_G8193_E4121 = new DicomTag((short)8193, (short)'\u1019');

  /**
   * This constant breaks the Tag_G..._E... naming pattern but is still public. main() therefore
   * still requires it to be found in a dictionary.
   */
  public static final DicomTag CODE8193_4122 = new DicomTag((short)8193, (short)'\u101a');

  public static final DicomTag Tag_G8193_E4123 = new DicomTag((short)8193, (short)'\u101b');

  public static final DicomTag Tag_G8193_E4124 = new DicomTag((short)8193, (short)'\u101c');

  public static final DicomTag Tag_G8193_E4125 = new DicomTag((short)8193, (short)'\u101d');

  public static final DicomTag Tag_G8193_E4127 = new DicomTag((short)8193, (short)'\u101f');

  public static final DicomTag Tag_G8193_E4129 = new DicomTag((short)8193, (short)'\u1021');

  public static final DicomTag Tag_G8193_E4130 = new DicomTag((short)8193, (short)'\u1022');

  public static final DicomTag Tag_G8193_E4131 = new DicomTag((short)8193, (short)'\u1023');

  public static final DicomTag Tag_G8193_E4133 = new DicomTag((short)8193, (short)'\u1025');

  public static final DicomTag Tag_G8193_E4141 = new DicomTag((short)8193, (short)'\u102d');

  public static final DicomTag Tag_G8193_E4146 = new DicomTag((short)8193, (short)'\u1032');

  public static final DicomTag Tag_G8193_E4147 = new DicomTag((short)8193, (short)'\u1033');

  public static final DicomTag Tag_G8193_E4149 = new DicomTag((short)8193, (short)'\u1035');

  public static final DicomTag Tag_G8193_E4150 = new DicomTag((short)8193, (short)'\u1036');

  public static final DicomTag Tag_G8193_E4195 = new DicomTag((short)8193, (short)'\u1063');

  /**
   * Declaration order here does not follow element order, since 4195 comes before 4191. Nothing
   * shown depends on the order of the fields.
   */
  public static final DicomTag Tag_G8193_E4191 = new DicomTag((short)8193, (short)'\u105f');

  public static final DicomTag Tag_G8193_E4192 = new DicomTag((short)8193, (short)'\u1060');

  public static final DicomTag Tag_G8193_E4225 = new DicomTag((short)8193, (short)'\u1081');

  public static final DicomTag Tag_G8193_E4219 = new DicomTag((short)8193, (short)4219);

  public static final DicomTag Tag_G8193_E4337 = new DicomTag((short)8193, (short)4337);

  public static final DicomTag Tag_G8193_E4338 = new DicomTag((short)8193, (short)4338);

  public static final DicomTag Tag_G8197_E16 = new DicomTag((short)8197, (short)16);

  public static final DicomTag Tag_G8197_E4128 = new DicomTag((short)8197, (short)'\u1020');

  public static final DicomTag Tag_G8197_E4257 = new DicomTag((short)8197, (short)4257);

  public static final DicomTag Tag_G8197_E4272 = new DicomTag((short)8197, (short)4272);

  public static final DicomTag Tag_G8197_E4273 = new DicomTag((short)8197, (short)4273);

  public static final DicomTag Tag_G8197_E4274 = new DicomTag((short)8197, (short)4274);

  /**
   * These constants are package-private, so Class.getFields() does not return them. main() never
   * checks them against the dictionaries.
   */
  static final DicomTag Tag_G3247_E16 = new DicomTag((short)3247, (short)16);

  static final DicomTag Tag_G3247_E4097 = new DicomTag((short)3247, (short)'\u1001');

  /**
   * Checks that every public tag constant can be found in one of the dictionaries.
   */
  public static void main(String[] args)
  {
  // main() only reads public fields through reflection. Every public field of this class must
  // therefore be a DicomTag. Any other public field type would make the cast below throw
  // ClassCastException, which lands in the catch block and reports a failure.
  Class<? extends DicomTag> cls = DicomTag.class;

  // The array is sized from DictionaryKind.all(), and each slot is filled in order. Entries may
  // end up null, and the lookup loop skips those.
  Dictionary[] dictionaries = new Dictionary[DictionaryKind.all().length];
  int count = 0;
  for (DictionaryKind kind : DictionaryKind.all())
  {
    // Dictionary.forKind is called once per kind before any lookups, so each dictionary is built a
    // single time rather than once per tag.
    dictionaries[count++] = Dictionary.forKind(kind);
  }

  System.out.println("Testing " + cls.getName());
  try
  {
    // getFields returns public fields only, inherited ones included. Any new public tag constant
    // is picked up automatically and must resolve in some dictionary, or the test exits with a
    // failure code.
    Field[] fields = cls.getFields();
    for (Field f : fields)
    {
      // For a static field, Field.get ignores its argument, so any DicomTag, or null, would do
      // here.
      DicomTag tag = (DicomTag)f.get(DicomTag.of((short)0,(short)0));  // the instance is ignored for static fields
      // The exclusions use reference equality with the named constants. A new constant with the
      // same group and element would not be skipped by this check.
      if (tag == DicomTag.Tag_Gm257_E224 ||
          tag == DicomTag.Tag_G1953_E4106)
    	  continue;
      System.out.print("Looking up " + tag + " in dictionary: ");
      TagEntry tagEntry = null;

      // Every non-null dictionary is tried for every tag, and the loop does not stop early. A
      // lookup that throws leaves tagEntry with whatever an earlier dictionary produced.
      for (Dictionary dictionary : dictionaries)
      {
        if (dictionary != null)
        {
          try
          {
            // Dictionary.lookup signals an absent tag by throwing NoSuchElementException. Treating
            // that as "not here" lets the search continue with the remaining dictionaries.
            tagEntry = dictionary.lookup(tag);
          }
          catch (NoSuchElementException neee)
          {
            // The exception is swallowed deliberately. A miss in one dictionary is not a failure;
            // only a miss in all of them is.
            ;
          }
        }
      }

      // A non-null entry means at least one dictionary resolved the tag.
      if (tagEntry != null)
      {
        System.out.println(" => " + tagEntry);
      }
      else
      {
        // The first unresolved tag ends the whole run. Later tags are not reported, so fixing one
        // missing entry may uncover the next.
        System.out.println("could not find tag " + tag + " in any dictionary");
        System.out.println(cls.getName() + " *** FAILED ***");
        // The non-zero exit code from ExitCode.UNIT_TEST_FAIL lets a build script detect the
        // failure. System.exit stops the JVM before the PASSED line can print.
        System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
      }
    }
  }
  catch (Exception ex)
  {
    // Any reflection error or unexpected runtime exception is also reported as a test failure,
    // with the same exit code as a missing tag.
    ex.printStackTrace();
    System.out.println(cls.getName() + " *** FAILED ***");
    System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
  }

  // if we got here, then everything must have been OK
  System.out.println(cls.getName() + " *** PASSED ***");

  }   // end of main()
}
