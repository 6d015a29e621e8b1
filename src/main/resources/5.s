pack /5.pak
map 5,/t.png
pos 103,236
npc 103,116,11,/n.png,/owner.s
npc 40,164,1,/n.png,/guest.s
npc 166,164,12,/n.png,/girl.s
